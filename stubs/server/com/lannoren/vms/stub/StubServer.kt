// Stand-in for the app's backend server, which can't be had here: a small working replacement on 127.0.0.1 (a free
// port) with its data in memory. It speaks the app's own DTOs and Json, checks passwords and tokens, and does the
// real work of each endpoint in data/api/*.kt; each feature's endpoints are in a file of their own beside this one.
package com.lannoren.vms.stub

import com.lannoren.vms.data.network.VmsJson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.serializer

/** An answer other than 200: its status and `{"message": …}` body (plus any extra keys). */
class HttpError(val status: Int, message: String, val extra: Map<String, Boolean> = emptyMap()) : Exception(message)

class Call(
    val method: String,
    val path: Map<String, String>,
    val query: Map<String, String>,
    val body: String,
    val account: Account?,
    val token: String?,
) {
    fun pathInt(name: String): Int = path.getValue(name).toIntOrNull() ?: throw HttpError(404, "Not found.")
    fun queryOrNull(name: String): String? = query[name]?.takeIf { it.isNotBlank() }
    inline fun <reified T> body(): T =
        runCatching { VmsJson.decodeFromString(serializer<T>(), body.ifBlank { "{}" }) }
            .getOrElse { throw HttpError(422, "The request is invalid.") }
    /** The signed-in staff account; 401 without one. */
    fun staff(): Account = account?.takeIf { !it.isStudent } ?: throw HttpError(401, "Unauthenticated.")
    /** The signed-in student; 401 without one. */
    fun student(): Account = account?.takeIf { it.isStudent } ?: throw HttpError(401, "Unauthenticated.")
}

class Reply(val status: Int, val json: String, val bytes: ByteArray = json.toByteArray(), val contentType: String = "application/json")

inline fun <reified T> reply(value: T, status: Int = 200) = Reply(status, VmsJson.encodeToString(serializer<T>(), value))

fun fail(status: Int, message: String): Nothing = throw HttpError(status, message)

fun validate(condition: Boolean, message: String) { if (!condition) fail(422, message) }

class StubServer(val data: StubData = StubData()) {
    private class Route(val method: String, val pattern: Regex, val names: List<String>, val open: Boolean, val handler: (Call) -> Reply)

    private val routes = mutableListOf<Route>()
    private var server: HttpServer? = null

    /** Registers [path] (with `{name}` parts); [open] routes need no token. */
    fun route(method: String, path: String, open: Boolean = false, handler: (Call) -> Reply) {
        val names = Regex("\\{(\\w+)}").findAll(path).map { it.groupValues[1] }.toList()
        val pattern = Regex("/" + path.replace(Regex("\\{\\w+}"), "([^/]+)"))
        routes += Route(method, pattern, names, open, handler)
    }

    /** Runs on each request's own thread before it is answered, with its path and query; a test can hold an answer back. */
    var beforeAnswer: (uri: String) -> Unit = {}

    /** The address photos are served from; set by [start]. */
    var baseUrl: String = ""
        private set

    init {
        authRoutes()
        accountRoutes()
        guardRoutes()
        scannerRoutes()
        securityRoutes()
        staffRoutes()
        coordinatorRoutes()
        studentRoutes()
        grievanceRoutes()
        route("GET", "photos/{key}", open = true) { call ->
            val bytes = data.photos[call.path.getValue("key")] ?: fail(404, "Not found.")
            Reply(200, "", bytes, "image/jpeg")
        }
    }

    /** Keeps a `data:` URI's image and returns the URL it is served at. */
    fun storePhoto(dataUri: String): String {
        val bytes = runCatching { java.util.Base64.getDecoder().decode(dataUri.substringAfter("base64,")) }
            .getOrElse { fail(422, "The photo is not a valid image.") }
        val key = "p${data.photos.size + 1}"
        data.photos[key] = bytes
        return "$baseUrl/photos/$key"
    }

    /** Starts on a free port of 127.0.0.1 and returns the base URL to give ServerUrlStore. */
    fun start(): String {
        val http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        http.createContext("/") { exchange -> try { beforeAnswer(exchange.requestURI.toString()); answer(exchange) } finally { exchange.close() } }
        http.executor = java.util.concurrent.Executors.newCachedThreadPool()
        http.start()
        server = http
        baseUrl = "http://127.0.0.1:${http.address.port}"
        return baseUrl
    }

    fun stop() { server?.stop(0) }

    private fun answer(exchange: HttpExchange) {
        val reply = try {
            handle(exchange)
        } catch (e: HttpError) {
            val fields = mutableMapOf<String, kotlinx.serialization.json.JsonElement>("message" to JsonPrimitive(e.message))
            e.extra.forEach { (k, v) -> fields[k] = JsonPrimitive(v) }
            Reply(e.status, JsonObject(fields).toString())
        }
        exchange.responseHeaders.add("Content-Type", reply.contentType)
        exchange.sendResponseHeaders(reply.status, reply.bytes.size.toLong())
        exchange.responseBody.write(reply.bytes)
    }

    private fun handle(exchange: HttpExchange): Reply = synchronized(data) {
        val method = exchange.requestMethod
        val path = exchange.requestURI.rawPath
        val query = exchange.requestURI.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
            val (k, v) = (it.split('=', limit = 2) + "").take(2)
            URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
        }
        val body = exchange.requestBody.readBytes().decodeToString()
        val token = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.trim()
        val account = token?.let { data.tokens[it] }?.let { id -> data.accounts.firstOrNull { it.id == id } }
        for (r in routes) {
            if (r.method != method) continue
            val m = r.pattern.matchEntire(path) ?: continue
            if (!r.open) {
                if (account == null || !account.isActive) fail(401, "Unauthenticated.")
                if (account.mustChangePassword && !path.endsWith("/account/password") && !path.endsWith("/auth/logout")) {
                    throw HttpError(403, "You must change your password first.", mapOf("must_change_password" to true))
                }
            }
            val params = r.names.zip(m.groupValues.drop(1)).toMap()
            return r.handler(Call(method, params, query, body, account, token))
        }
        fail(404, "Not found.")
    }
}
