/*
 * Inspects each HTTP response for lost sessions: 401 clears stored tokens and signals
 * Unauthenticated; a 403 flagging a required password change does likewise with
 * MustChangePassword.
 */
package com.lannoren.vms.data.network

import okhttp3.Interceptor
import okhttp3.Response

class SessionInterceptor(
    private val authTokenStore: AuthTokenStore,
    private val sessionEvents: SessionEvents,
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        when (response.code) {
            401 -> {
                authTokenStore.clear()
                sessionEvents.emit(SessionEvent.Unauthenticated)
            }

            403 -> {
                // Peeks at most 4096 bytes, leaving the body readable downstream; the check is a
                // literal substring, so spacing variants won't match.
                val body = runCatching { response.peekBody(4096).string() }.getOrNull()
                if (body?.contains("\"must_change_password\":true") == true) {
                    authTokenStore.clear()
                    sessionEvents.emit(SessionEvent.MustChangePassword)
                }
            }
        }
        return response
    }
}
