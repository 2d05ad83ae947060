package com.lannoren.vms.data.network

import android.content.Context

/** The server the app talks to, kept in plain preferences; read on every request by [DynamicBaseUrlInterceptor]. */
class ServerUrlStore(context: Context) {
    private val prefs = context.getSharedPreferences("vms_server", Context.MODE_PRIVATE)

    /** Empty until set; DynamicBaseUrlInterceptor then leaves requests unchanged. */
    val current: String get() = prefs.getString(KEY_URL, null).orEmpty()

    fun set(url: String) {
        prefs.edit().putString(KEY_URL, url.trim()).commit()
    }

    private companion object {
        const val KEY_URL = "server_url"
    }
}
