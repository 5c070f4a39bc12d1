/*
 * Tests the scanner screen through the rule helpers. They cover picking a tracking number from the
 * frames into the save dialog, freezing a captured frame and undoing it, and switching the overlay
 * mode. They also cover saving with blank or filled fields, releasing the camera while history is
 * open, a failing still-image OCR command, and a refused camera permission. Toast text is read
 * through ShadowToast and stored records through Repository.loadRecords.
 */
package com.galtavio.packtrack

import android.content.pm.PackageManager
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galtavio.packtrack.util.Repository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(AndroidJUnit4::class)
class ScannerTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test fun liveFramesGiveLinesThatScanPicksAndOpensInTheSaveDialog() {
        rule.openScanner()
        rule.scanTwice()
        rule.onNodeWithText("Tracking: $UPS_NUMBER").assertIsDisplayed()
        rule.onNodeWithText("Cancel").performClick()
        // Cancel closes the save dialog, and storage must stay empty.
        rule.onAllNodesWithText("Save Package").assertCountEquals(0)
        assertEquals(emptyList<Any>(), Repository.loadRecords(rule.activity))
    }

    @Test fun captureFreezesTheFrameAndUndoReturnsToLive() {
        rule.openScanner()
        rule.waitForScan()
        rule.onNodeWithText("Capture").performClick()
        // While a frame is captured, Undo is enabled and Capture is disabled, and the still image
        // is shown.
        rule.onNodeWithText("Undo").assertIsEnabled()
        rule.onNodeWithText("Capture").assertIsNotEnabled()
        rule.onNodeWithContentDescription("Scanned image").assertIsDisplayed()
        rule.scanTwice()
        rule.onNodeWithText("Tracking: $UPS_NUMBER").assertIsDisplayed()
        rule.onNodeWithText("Cancel").performClick()
        rule.onNodeWithText("Undo").performClick()
        // Undo swaps the buttons back and removes the still image.
        rule.onNodeWithText("Capture").assertIsEnabled()
        rule.onNodeWithText("Undo").assertIsNotEnabled()
        rule.onAllNodesWithContentDescription("Scanned image").assertCountEquals(0)
        // The pick made on the captured frame went with it: live, Scan picks anew.
        rule.waitForScan()
        rule.onNodeWithText("Scan").performClick()
        rule.onAllNodesWithText("Save Package").assertCountEquals(0)
    }

    @Test fun historyReleasesTheCameraAndBackStartsItAgain() {
        rule.openHistory()
        // History counts as having released the camera once no thread with this name is alive.
        // Back must then bring scanning back.
        rule.waitUntil(5_000) { Thread.getAllStackTraces().keys.none { it.name == "camera-stand-in-frames" } }
        rule.onNodeWithContentDescription("Back").performClick()
        rule.waitForScan()
    }

    @Test fun failedStillOcrToastsAndLeavesScanDisabled() {
        // /bin/false exits with failure, so OCR on the captured still fails. The finally block
        // clears the property so later tests in the same JVM are not affected.
        System.setProperty("packtrack.ocr.tesseract", "/bin/false")
        try {
            rule.openScanner()
            rule.onNodeWithText("Capture").performClick()
            // waitForIdle inside the poll lets the OCR coroutine finish and post its toast.
            rule.waitUntil(10_000) {
                rule.waitForIdle()
                ShadowToast.getTextOfLatestToast() == "OCR failed on still image"
            }
            // With no OCR result for the still, Scan stays disabled.
            rule.onNodeWithText("Scan").assertIsNotEnabled()
        } finally {
            System.clearProperty("packtrack.ocr.tesseract")
        }
    }

    @Test fun overlaySwitchesToWords() {
        // The picture holds the word TRACKING followed by the UPS number on one line.
        useCameraPicture("TRACKING $UPS_NUMBER")
        rule.openScanner(picture = false)
        rule.onNodeWithText("Overlay: Lines").performClick()
        rule.onNodeWithText("Overlay: Words").assertIsDisplayed()
        rule.scanTwice()
        // In word mode the pick is the single word TRACKING rather than the whole line.
        rule.onNodeWithText("Tracking: TRACKING").assertIsDisplayed()
    }

    @Test fun saveStoresTheRecordToastsAndOpensHistory() {
        rule.openScanner()
        rule.scanTwice()
        rule.onNodeWithText("Package description (optional)").performTextInput("Blue box")
        rule.onNodeWithText("Job (optional)").performTextInput("J-100")
        // Saving stores the typed fields, shows a "Saved" toast and moves to history.
        rule.onNodeWithText("Save").performClick()
        rule.waitForText("Saved PackTracks")
        assertEquals("Saved", ShadowToast.getTextOfLatestToast())
        val saved = Repository.loadRecords(rule.activity).single()
        assertEquals(UPS_NUMBER, saved.trackingNumber)
        assertEquals("Blue box", saved.description)
        assertEquals("J-100", saved.jobNumber)
    }

    @Test fun blankFieldsAreStoredAsNull() {
        rule.openHistory()
        // openHistory saves a scan with nothing typed, and the empty fields are stored as null,
        // not as empty strings.
        val saved = Repository.loadRecords(rule.activity).single()
        assertNull(saved.description)
        assertNull(saved.jobNumber)
    }

    @Test fun deniedCameraPermissionShowsToast() {
        Portal.use()
        // ana is made premium, so sign-in reaches the scanner and the camera permission request.
        Portal.stub.markPremium("ana")
        useCameraPicture()
        rule.signIn("ana", "pw-ana")
        rule.waitForText("Capture")
        val request = shadowOf(rule.activity).lastRequestedPermission
        // The permission callback is called directly, with the request Robolectric recorded and a
        // denial, to simulate the user's refusal.
        rule.activity.onRequestPermissionsResult(
            request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED)
        )
        rule.waitForIdle()
        assertEquals("Camera permission is required.", ShadowToast.getTextOfLatestToast())
    }
}
