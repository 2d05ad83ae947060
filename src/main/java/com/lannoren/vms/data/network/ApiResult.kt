package com.lannoren.vms.data.network

import com.lannoren.vms.data.api.dto.MessageResponse
import java.io.IOException
import kotlinx.coroutines.CancellationException
import kotlinx.serialization.json.Json
import retrofit2.HttpException

/** Outcome of an API call: the returned data, or an optional HTTP code with a message. */
sealed class ApiResult<out T> {
    data class Success<T>(val data: T) : ApiResult<T>()
    /**
     * code is null when no HTTP response arrived, so every is* flag is then false.
     */
    data class Error(val code: Int?, val message: String) : ApiResult<Nothing>() {
        val isForbidden: Boolean get() = code == 403
        val isUnauthenticated: Boolean get() = code == 401
        val isNotFound: Boolean get() = code == 404
    }
}

private val errorBodyJson = Json { ignoreUnknownKeys = true }

/**
 * Runs [block] (a suspend Retrofit call) and converts any thrown failure but cancellation into an [ApiResult].
 * Backend errors arrive as `{ "message": "..." }` — we surface that message to the UI.
 */
suspend fun <T> apiCall(block: suspend () -> T): ApiResult<T> = try {
    ApiResult.Success(block())
} catch (e: HttpException) {
    // Reading the error body can itself throw. A missing body, non-JSON body or absent message
    // falls back to the HTTP-code text.
    val raw = runCatching { e.response()?.errorBody()?.string() }.getOrNull()
    val message = raw?.let {
        runCatching { errorBodyJson.decodeFromString(MessageResponse.serializer(), it).message }
            .getOrNull()
    } ?: "Request failed (HTTP ${e.code()})."
    ApiResult.Error(e.code(), message)
} catch (e: IOException) {
    // Network failures happen before any HTTP status exists, so code stays null.
    ApiResult.Error(null, "Can't reach the server. Check the Server URL and your connection.")
} catch (e: CancellationException) {
    // A cancelled call (a newer load replaced it) is no failure to show: it ends its coroutine.
    throw e
} catch (e: Exception) {
    ApiResult.Error(null, e.message ?: "Unexpected error.")
}
