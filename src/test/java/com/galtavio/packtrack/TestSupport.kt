package com.galtavio.packtrack

import android.Manifest
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import java.awt.Color
import java.awt.Font
import java.awt.RenderingHints
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import org.robolectric.Shadows.shadowOf
import portalstub.PortalStub

/** The portal stand-in every test signs in against; only tests mark users premium. */
object Portal {
    val stub: PortalStub by lazy {
        PortalStub(
            listOf(
                PortalStub.User("ana", "pw-ana", 2),
                PortalStub.User("basic", "pw-basic", 3),
                PortalStub.User("norole", "pw-norole", null),
            )
        ).start()
    }

    fun use(url: String = stub.url) {
        System.setProperty("packtrack.portal.url", url)
    }
}

const val UPS_NUMBER = "1Z999AA10123456784"

/** Draws a label with one tracking number in large black type on white and names it as the camera picture. */
fun useCameraPicture(text: String = UPS_NUMBER) {
    val img = BufferedImage(1000, 400, BufferedImage.TYPE_INT_RGB)
    val g = img.createGraphics()
    g.color = Color.WHITE
    g.fillRect(0, 0, img.width, img.height)
    g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON)
    g.color = Color.BLACK
    g.font = Font("DejaVu Sans", Font.BOLD, 60)
    g.drawString(text, 40, 220)
    g.dispose()
    val file = File.createTempFile("label", ".png").apply { deleteOnExit() }
    ImageIO.write(img, "png", file)
    System.setProperty("packtrack.camera.picture", file.path)
}

fun grantCamera() {
    shadowOf(ApplicationProvider.getApplicationContext<App>()).grantPermissions(Manifest.permission.CAMERA)
}

fun AndroidComposeTestRule<*, *>.waitForText(text: String, substring: Boolean = false, timeoutMs: Long = 20_000) {
    waitUntil(timeoutMs) { onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty() }
}

fun AndroidComposeTestRule<*, *>.signIn(user: String, password: String) {
    onNodeWithText("Username").performTextInput(user)
    onNodeWithText("Password").performTextInput(password)
    onNodeWithText("Sign in").performClick()
}

/** Signs in as a user whom this test marks premium, with the camera allowed, and waits for the scanner. */
fun AndroidComposeTestRule<*, *>.openScanner(picture: Boolean = true) {
    Portal.use()
    Portal.stub.markPremium("ana")
    if (picture) useCameraPicture()
    grantCamera()
    signIn("ana", "pw-ana")
    waitForText("Capture")
}

/** Waits until OCR of the camera frames has given candidates, which enables Scan. */
fun AndroidComposeTestRule<*, *>.waitForScan() {
    waitUntil(30_000) { onAllNodes(hasText("Scan") and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
}

/** The first Scan highlights the first candidate, the second opens the save dialog with it. */
fun AndroidComposeTestRule<*, *>.scanTwice() {
    waitForScan()
    onNodeWithText("Scan").performClick()
    onNodeWithText("Scan").performClick()
    waitForText("Save Package")
}

/** Reaches history the way the app does: a scan saved with blank fields opens it. */
fun AndroidComposeTestRule<*, *>.openHistory() {
    openScanner()
    scanTwice()
    onNodeWithText("Save").performClick()
    waitForText("Saved PackTracks")
}
