package com.lannoren.vms.data.network

/** Outcome of an API call: the returned data, or an optional HTTP code with a message. */
sealed class ApiResult<out T> {
    /**
     * code is null when no HTTP response arrived, so every is* flag is then false.
     */
    data class Success<T>(val data: T) : ApiResult<T>()
    data class Error(val code: Int?, val message: String) : ApiResult<Nothing>() {
        val isForbidden: Boolean get() = code == 403
        val isUnauthenticated: Boolean get() = code == 401
        val isNotFound: Boolean get() = code == 404
    }
}
