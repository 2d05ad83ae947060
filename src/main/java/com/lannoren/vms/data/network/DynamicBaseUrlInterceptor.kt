package com.lannoren.vms.data.network

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Rewrites every outgoing request's scheme + host + port to match the currently-configured
 * server URL in [ServerUrlStore]. Requests pass through unchanged if that URL can't be parsed.
 *
 * Lets the server address change at runtime without rebuilding or re-creating the
 * [okhttp3.OkHttpClient]/Retrofit instances.
 */
class DynamicBaseUrlInterceptor(private val serverUrlStore: ServerUrlStore) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request()
        // Read on every request, so a changed URL applies to the next call.
        val configured = serverUrlStore.current.toHttpUrlOrNull() ?: return chain.proceed(original)

        // Only scheme, host and port are replaced. The request's path and query stay, so any path
        // in the configured URL is ignored.
        val rewrittenUrl = original.url.newBuilder()
            .scheme(configured.scheme)
            .host(configured.host)
            .port(configured.port)
            .build()

        return chain.proceed(original.newBuilder().url(rewrittenUrl).build())
    }
}
