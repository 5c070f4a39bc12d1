// Stand-in for the membership portal's sign-in service (login.php / me.php): a small local HTTP
// server on 127.0.0.1 with a fixed list of users, for tests. No real accounts; a user is premium
// only after the test calls markPremium.
package portalstub

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import java.net.InetSocketAddress
import java.security.SecureRandom
import java.util.concurrent.ConcurrentHashMap

/**
 * Routes every request through handle, which answers the login path only to POST, the me path only
 * to GET, and anything else with 404. A successful login stores a random session id against the
 * user and sends it back as a cookie, and me looks that cookie up to report the user's role and
 * premium mark, or authenticated false when no session matches. Call start before reading url; the
 * default port 0 lets the system pick a free port.
 */
class PortalStub(users: List<User>, private val port: Int = 0) : AutoCloseable {

    data class User(val name: String, val password: String, val roleId: Int?)

    private val accounts = users.associateBy { it.name }
    private val premium = ConcurrentHashMap.newKeySet<String>()
    private val sessions = ConcurrentHashMap<String, User>()
    private val random = SecureRandom()
    @Volatile
    private var server: HttpServer? = null

    /** "http://127.0.0.1:<port>", valid after start(). */
    val url: String
        get() = "http://127.0.0.1:${checkNotNull(server) { "not started" }.address.port}"

    fun start(): PortalStub {
        check(server == null) { "already started" }
        server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
            createContext("/") { exchange ->
                try {
                    handle(exchange)
                } finally {
                    exchange.close()
                }
            }
            start()
        }
        return this
    }

    fun markPremium(name: String) {
        require(name in accounts) { "no such user: $name" }
        premium += name
    }

    override fun close() {
        server?.stop(0)
        server = null
    }

    private fun handle(exchange: HttpExchange) {
        val method = exchange.requestMethod
        when (exchange.requestURI.path) {
            LOGIN -> if (method == "POST") login(exchange) else notAllowed(exchange, "POST")
            ME -> if (method == "GET") me(exchange) else notAllowed(exchange, "GET")
            else -> sendText(exchange, 404, "Not Found")
        }
    }

    private fun login(exchange: HttpExchange) {
        val body = exchange.requestBody.readBytes().decodeToString()
        val request = runCatching { Json.parseToJsonElement(body) as? JsonObject }.getOrNull()
        val username = request?.stringField("username")
        val password = request?.stringField("password")
        if (username == null || password == null) {
            sendJson(exchange, 400, buildJsonObject { put("success", false); put("error", "Bad request") })
            return
        }
        val user = accounts[username]?.takeIf { it.password == password }
        if (user == null) {
            sendJson(exchange, 200, buildJsonObject {
                put("success", false)
                put("error", "Invalid username or password")
            })
            return
        }
        val session = ByteArray(16).also { random.nextBytes(it) }.joinToString("") { "%02x".format(it) }
        sessions[session] = user
        exchange.responseHeaders.add("Set-Cookie", "$COOKIE=$session; Path=/; HttpOnly")
        sendJson(exchange, 200, buildJsonObject {
            put("success", true)
            put("username", user.name)
            put("role_id", user.roleId)
        })
    }

    private fun me(exchange: HttpExchange) {
        val user = sessionId(exchange)?.let { sessions[it] }
        val answer = if (user == null) buildJsonObject { put("authenticated", false) } else buildJsonObject {
            put("authenticated", true)
            put("username", user.name)
            put("role_id", user.roleId)
            put("is_premium", user.name in premium)
        }
        sendJson(exchange, 200, answer)
    }

    private fun sessionId(exchange: HttpExchange): String? =
        exchange.requestHeaders["Cookie"].orEmpty()
            .flatMap { it.split(';') }
            .map { it.trim().split('=', limit = 2) }
            .firstOrNull { it.size == 2 && it[0] == COOKIE }
            ?.get(1)

    private fun JsonObject.stringField(name: String): String? =
        (get(name) as? JsonPrimitive)?.takeIf { it.isString }?.content

    private fun notAllowed(exchange: HttpExchange, allowed: String) {
        exchange.responseHeaders.add("Allow", allowed)
        sendText(exchange, 405, "Method Not Allowed")
    }

    private fun sendJson(exchange: HttpExchange, status: Int, body: JsonObject) =
        send(exchange, status, "application/json; charset=utf-8", body.toString())

    private fun sendText(exchange: HttpExchange, status: Int, body: String) =
        send(exchange, status, "text/plain; charset=utf-8", body)

    private fun send(exchange: HttpExchange, status: Int, type: String, body: String) {
        val bytes = body.encodeToByteArray()
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private companion object {
        const val LOGIN = "/api/mobile/login.php"
        const val ME = "/api/mobile/me.php"
        const val COOKIE = "PHPSESSID"
    }
}
