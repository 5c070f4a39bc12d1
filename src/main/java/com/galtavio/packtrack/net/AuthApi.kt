/*
 * Logs in to a mobile portal and checks the current session over HTTP with JSON. One shared Ktor
 * client keeps every cookie it receives in memory, so cookies set by a login reply go out with
 * later calls and me() reflects whatever an earlier login stored. Both calls read the body as text
 * and decode it leniently. A reply that does not decode becomes an unsuccessful result instead of
 * an exception.
 */
package com.galtavio.packtrack.net

import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.cookies.AcceptAllCookiesStorage
import io.ktor.client.plugins.cookies.HttpCookies
import io.ktor.client.request.headers
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

object AuthApi {
    // The portal address is the setting packtrack.portal.url when given (no trailing slash).
    private val BASE_URL get() = System.getProperty("packtrack.portal.url") ?: "https://www.mobile-portal.example"

    /**
     * Extra fields in replies are ignored, and coerceInputValues turns an explicit null for
     * is_premium into its default false.
     */
    private val json = Json { ignoreUnknownKeys = true; isLenient = true; coerceInputValues = true }

    private val client = HttpClient(OkHttp) {
        // The cookie store lives as long as this object and is shared by both calls.
        install(HttpCookies) { storage = AcceptAllCookiesStorage() }
        install(ContentNegotiation) { json(json) }
        install(HttpTimeout) {
            // Times are in milliseconds: 15 s for the whole request, 10 s to connect and 15 s of
            // socket inactivity.
            requestTimeoutMillis = 15_000
            connectTimeoutMillis = 10_000
            socketTimeoutMillis = 15_000
        }
    }

    @Serializable data class LoginReq(val username: String, val password: String)
    /**
     * Only success is required, so a JSON object without it fails to decode and takes the fallback
     * path.
     */
    @Serializable data class LoginRes(
        val success: Boolean,
        val username: String? = null,
        val role_id: Int? = null,
        val error: String? = null
    )
    @Serializable data class MeRes(
        val authenticated: Boolean,
        val username: String? = null,
        val role_id: Int? = null,
        val is_premium: Boolean = false
    )

    /**
     * Network failures such as timeouts are not caught here and propagate to the caller.
     */
    suspend fun login(username: String, password: String): LoginRes {
        val url = "$BASE_URL/api/mobile/login.php"
        val http = client.request {
            url(url)
            headers {
                append(HttpHeaders.UserAgent, "LVP-PackTrack/1.0 (Android)")
                append(HttpHeaders.ContentType, ContentType.Application.Json.toString())
                append(HttpHeaders.Accept, ContentType.Application.Json.toString())
            }
            // ContentNegotiation serialises this as JSON, matching the Content-Type header above.
            setBody(LoginReq(username, password))
            method = HttpMethod.Post
        }

        // Read raw text so a failed decode can still report what came back
        val text = http.bodyAsText()

        /**
         * Non-2xx statuses do not throw, so a 401 whose body is valid login JSON still decodes
         * normally.
         */
        return try {
            json.decodeFromString<LoginRes>(text)
        } catch (e: Throwable) {
            // Return a structured error containing status + a small preview of the body
            // (a reply that is not login JSON is a failed login, whatever its status)
            LoginRes(
                success = false,
                error = "HTTP ${http.status.value} at $url\n${text.take(200)}"
            )
        }
    }

    suspend fun me(): MeRes {
        val http = client.request {
            url("$BASE_URL/api/mobile/me.php")
            headers {
                append(HttpHeaders.UserAgent, "LVP-PackTrack/1.0 (Android)")
                append(HttpHeaders.Accept, ContentType.Application.Json.toString())
            }
            method = HttpMethod.Get
        }
        val text = http.bodyAsText()
        return try {
            json.decodeFromString<MeRes>(text)
        } catch (e: Throwable) {
            // The fallback also leaves username and role_id null and is_premium false.
            MeRes(authenticated = false)
        }
    }
}
