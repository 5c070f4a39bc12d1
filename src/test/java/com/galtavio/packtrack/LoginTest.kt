/*
 * Tests sign-in against a portal chosen through Portal.use. Some tests pass a loopback server of
 * their own, and the expected messages name that URL's /api/mobile/login.php path. The tests check
 * a successful sign-in, refusals that show the portal's own messages, non-JSON replies, and an
 * unreachable host.
 */
package com.galtavio.packtrack

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.ServerSocket
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class LoginTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    /**
     * This server is started only by serveNotJson. It stays null otherwise and is stopped with no
     * delay after each test.
     */
    private var other: HttpServer? = null

    @After fun stopOther() { other?.stop(0) }

    /** A server that answers every request with the given status and a body that is not JSON. */
    private fun serveNotJson(status: Int): String {
        // Port 0 lets the OS choose a free loopback port, which is read back to build the returned
        // URL.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // Every path gets the same HTML body, sent with an explicit length.
        server.createContext("/") { ex ->
            val body = "<html>maintenance</html>".toByteArray()
            ex.sendResponseHeaders(status, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        server.start()
        other = server
        return "http://127.0.0.1:${server.address.port}"
    }

    @Test fun premiumUserSignsInAndLandsOnScanner() {
        rule.openScanner()
        rule.onNodeWithText("Overlay: Lines").assertIsDisplayed()
    }

    @Test fun wrongPasswordShowsThePortalsError() {
        Portal.use()
        rule.signIn("ana", "wrong")
        rule.waitForText("Invalid username or password")
        // The Password field still being shown proves the screen stayed on login.
        rule.onNodeWithText("Password").assertIsDisplayed()
    }

    @Test fun userWithoutPremiumIsRefused() {
        Portal.use()
        rule.signIn("basic", "pw-basic")
        rule.waitForText("Premium (or higher) membership required")
    }

    @Test fun userWithoutRoleIsRefused() {
        Portal.use()
        rule.signIn("norole", "pw-norole")
        rule.waitForText("No role assigned")
    }

    @Test fun failingReplyThatIsNotJsonShowsHttpStatusLine() {
        val url = serveNotJson(503)
        Portal.use(url)
        rule.signIn("ana", "pw-ana")
        // The message carries the HTTP status and the login endpoint, not a parse error.
        rule.waitForText("HTTP 503 at $url/api/mobile/login.php", substring = true)
    }

    @Test fun okReplyThatIsNotJsonIsARefusalWithItsHttpStatusLine() {
        val url = serveNotJson(200)
        Portal.use(url)
        rule.signIn("ana", "pw-ana")
        // Even a 200 status with a body that is not JSON is shown as a refusal that names the
        // status.
        rule.waitForText("HTTP 200 at $url/api/mobile/login.php", substring = true)
    }

    @Test fun unreachablePortalShowsMessageAndStaysOnLogin() {
        // The port is bound and then closed at once, so a connection to it is expected to be
        // refused.
        val port = ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1")).use { it.localPort }
        Portal.use("http://127.0.0.1:$port")
        rule.signIn("ana", "pw-ana")
        rule.waitForText("Failed to connect", substring = true)
        // The button reads "Sign in" again, so busy was reset after the failure.
        rule.onNodeWithText("Sign in").assertIsDisplayed()
    }
}
