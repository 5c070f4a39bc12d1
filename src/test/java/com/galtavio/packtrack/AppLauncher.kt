package com.galtavio.packtrack

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import portalstub.PortalStub

/**
 * The host's part of a start: Robolectric stands in for the device, the portal stand-in for the
 * membership portal. It starts MainActivity and prints what its first screen shows. Run it with
 * the README's start command; the normal test run leaves it out.
 */
@RunWith(AndroidJUnit4::class)
class AppLauncher {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test fun start() {
        // Users as name:password:role, comma separated; none of them is premium.
        val users = System.getProperty("portal.users", "demo:demo:2").split(',').map {
            val (name, password, role) = it.split(':')
            PortalStub.User(name, password, role.toIntOrNull())
        }
        PortalStub(users).start().use { portal ->
            System.setProperty("packtrack.portal.url", portal.url)
            rule.waitForIdle()
            println("Portal stand-in at ${portal.url}")
            println(rule.onRoot().printToString())
        }
    }
}
