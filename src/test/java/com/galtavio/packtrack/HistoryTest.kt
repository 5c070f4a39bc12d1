/*
 * Runs Robolectric UI tests of the history screen inside MainActivity. Each test seeds storage
 * with Repository.replaceAll, then opens history through rule.openHistory, which also saves the
 * scanned UPS label, so every list holds one more row than was seeded. Rows are found by their
 * tracking-number text, and order is checked by comparing vertical positions on screen. A row's
 * Edit or Delete button is found by its position just above that row's text. The tests cover
 * ordering, search, filters, sorting, selection, CSV sharing, editing, and delete with undo.
 */
package com.galtavio.packtrack

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galtavio.packtrack.util.Repository
import com.galtavio.packtrack.util.TrackingRecord
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "h1000dp")
class HistoryTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    /**
     * now is fixed once per test instance. The seeded scannedAt values run from 50 down to 10
     * minutes before it, so the UPS record saved during the test is always the newest.
     */
    private val now = System.currentTimeMillis()
    private val usps = TrackingRecord("usps", "9400111899223197428490", "Gift", "J-7", now - 50 * 60_000)
    /**
     * The description holds a comma and double quotes, which tests CSV quoting. The share test
     * expects the field wrapped in quotes with each inner quote doubled.
     */
    private val fedexOld = TrackingRecord("fedex1", "123456789012", "Box, \"fragile\"", null, now - 40 * 60_000)
    private val dhl = TrackingRecord("dhl", "JD014600006539231822", null, "J-8", now - 30 * 60_000)
    /**
     * The job is blank rather than null, yet the "Without Job #" filter lists this record, so a
     * blank job counts as having no job.
     */
    private val unknown = TrackingRecord("unknown", "ABC", null, " ", now - 20 * 60_000)
    private val fedexNew = TrackingRecord("fedex2", "123456789012345", null, null, now - 10 * 60_000)
    /**
     * Every tracking number any test can show. assertListed uses it to prove that the numbers not
     * expected are absent.
     */
    private val all = listOf(usps, fedexOld, dhl, unknown, fedexNew).map { it.trackingNumber } + UPS_NUMBER

    /** Stores the records, then reaches history by saving the scanned UPS label, which is the newest. */
    private fun open(vararg records: TrackingRecord) {
        // Storage is filled before navigating, so history loads these records when it opens.
        Repository.replaceAll(rule.activity, records.toList())
        rule.openHistory()
    }

    /** Exactly these tracking numbers are listed, top to bottom. */
    private fun assertListed(vararg numbers: String) {
        rule.waitForIdle()
        // onAllNodesWithText matches exact text, so this checks that no row shows an unexpected
        // number.
        all.filter { it !in numbers }.forEach { rule.onAllNodesWithText(it).assertCountEquals(0) }
        // onNodeWithText fails on zero or several matches, so each expected number must appear
        // exactly once.
        val tops = numbers.map { rule.onNodeWithText(it).fetchSemanticsNode().positionInRoot.y }
        assertEquals(tops.sorted(), tops)
    }

    private fun menu(button: String, item: String) {
        rule.onNodeWithText(button).performClick()
        // hasClickAction picks the menu item and skips plain text with the same label, such as a
        // row's carrier name.
        rule.onNode(hasText(item) and hasClickAction()).performClick()
    }

    /**
     * The search box is the only node with a text action, and replacing its text drops the
     * previous query.
     */
    private fun search(text: String) = rule.onNode(hasSetTextAction()).performTextReplacement(text)

    @Test fun listsNewestFirstWithCarriersAndEmptyStates() {
        open(usps, fedexOld, dhl, unknown)
        assertListed(UPS_NUMBER, unknown.trackingNumber, dhl.trackingNumber, fedexOld.trackingNumber, usps.trackingNumber)
        // The carrier labels on rows are not clickable, which keeps the menu buttons out of these
        // matches. They must appear in the same order as their rows.
        val carriers = listOf("UPS", "Unknown", "DHL", "FedEx", "USPS")
            .map { rule.onNode(hasText(it) and !hasClickAction()).fetchSemanticsNode().positionInRoot.y }
        assertEquals(carriers.sorted(), carriers)
        search("nothing like this")
        rule.onNodeWithText("No results match your search/filter.").assertExists()
        search("")
        rule.onAllNodesWithContentDescription("Delete item").assertCountEquals(5)
    }

    @Test fun deletingTheLastRecordShowsTheEmptyHistoryText() {
        open()
        // The row's delete asks for confirmation, and the "Delete" click below confirms it.
        rule.onNodeWithContentDescription("Delete item").performClick()
        rule.onNodeWithText("Delete").performClick()
        rule.waitForText("No saved scans yet.")
    }

    @Test fun searchMatchesTrackingOrJobNumber() {
        open(usps, fedexOld, dhl, unknown)
        // The lower-case "jd0146" still finds dhl, so matching ignores case and looks for
        // substrings. "j-7" then matches usps by its job.
        search("jd0146")
        assertListed(dhl.trackingNumber)
        search("j-7")
        assertListed(usps.trackingNumber)
    }

    @Test fun carrierAndJobFiltersKeepMatchingRows() {
        open(usps, fedexOld, dhl, unknown, fedexNew)
        menu("Carrier: All", "FedEx")
        assertListed(fedexNew.trackingNumber, fedexOld.trackingNumber)
        menu("Carrier: FedEx", "USPS")
        assertListed(usps.trackingNumber)
        menu("Carrier: USPS", "UPS")
        assertListed(UPS_NUMBER)
        menu("Carrier: UPS", "DHL")
        assertListed(dhl.trackingNumber)
        menu("Carrier: DHL", "Unknown")
        assertListed(unknown.trackingNumber)
        menu("Carrier: Unknown", "All")
        // Each menu button's label shows its current choice, which is why the next call opens
        // "Carrier: FedEx" and so on.
        menu("Jobs: All", "With Job #")
        assertListed(dhl.trackingNumber, usps.trackingNumber)
        menu("Jobs: With Job #", "Without Job #")
        assertListed(UPS_NUMBER, fedexNew.trackingNumber, unknown.trackingNumber, fedexOld.trackingNumber)
    }

    @Test fun sortsOldestAndByCarrierWithTiesNewestFirst() {
        open(usps, fedexOld, dhl, fedexNew)
        menu("Sort: Newest", "Oldest")
        assertListed(usps.trackingNumber, fedexOld.trackingNumber, dhl.trackingNumber, fedexNew.trackingNumber, UPS_NUMBER)
        // Carrier groups come out USPS, UPS, FedEx, DHL. Inside FedEx, the newer fedex2 comes
        // before fedex1.
        menu("Sort: Oldest", "Carrier")
        assertListed(usps.trackingNumber, UPS_NUMBER, fedexNew.trackingNumber, fedexOld.trackingNumber, dhl.trackingNumber)
    }

    @Test fun selectionSelectAllClearAndBack() {
        open(usps, fedexOld, dhl)
        // Opening Edit on a row and cancelling leaves that row selected, as the "1 selected" check
        // shows.
        editButtonOf(dhl).performClick()
        rule.onNodeWithText("Cancel").performClick()
        rule.onNodeWithText("1 selected").assertExists()
        search("J-")
        // "J-" shows usps and dhl. Only dhl is selected, so Select All adds usps and the count
        // becomes 2.
        rule.onNodeWithText("Select All").performClick()
        rule.onNodeWithText("2 selected").assertExists()
        // Clear empties the whole selection, and the title returns.
        rule.onNodeWithText("Clear").performClick()
        rule.onNodeWithText("Saved PackTracks").assertExists()
        search("")
        rule.onNodeWithText("Select All").performClick()
        rule.onNodeWithText("4 selected").assertExists()
        // The first Back only clears the selection. The second leaves history for the scanner,
        // where "Capture" appears.
        rule.onNodeWithContentDescription("Back").performClick()
        rule.onNodeWithText("Saved PackTracks").assertExists()
        rule.onNodeWithContentDescription("Back").performClick()
        rule.waitForText("Capture")
    }

    private fun editButtonOf(record: TrackingRecord) = cardButton(record, "Edit item")

    private fun cardButton(record: TrackingRecord, description: String): androidx.compose.ui.test.SemanticsNodeInteraction {
        val top = rule.onNodeWithText(record.trackingNumber).fetchSemanticsNode().positionInRoot.y
        val buttons = rule.onAllNodes(SemanticsMatcher.expectValue(androidx.compose.ui.semantics.SemanticsProperties.ContentDescription, listOf(description)))
        // The button must lie above the row's tracking text and within 80dp of it. The dp value is
        // turned into pixels with the rule's density.
        val index = buttons.fetchSemanticsNodes().indexOfFirst { it.positionInRoot.y < top && top - it.positionInRoot.y < 80 * rule.density.density }
        return buttons[index]
    }

    private fun sharedCsv(): String {
        // Sharing starts the chooser asynchronously, so this waits for a started activity before
        // reading it.
        rule.waitUntil(5_000) { shadowOf(rule.activity).peekNextStartedActivity() != null }
        val chooser = shadowOf(rule.activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the real ACTION_SEND intent as EXTRA_INTENT.
        val share = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("text/csv", share.type)
        val uri = share.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals("com.galtavio.packtrack.fileprovider", uri.authority)
        // The CSV is read back through the content URI, the same way a receiving app would read
        // it.
        return rule.activity.contentResolver.openInputStream(uri)!!.bufferedReader().readText()
    }

    @Test fun sharesSelectionFromTopBarAndFilteredRowsFromBottomBar() {
        open(usps, fedexOld, dhl)
        editButtonOf(fedexOld).performClick()
        rule.onNodeWithText("Cancel").performClick()
        rule.onNodeWithContentDescription("Share").performClick()
        rule.waitForIdle()
        val csv = sharedCsv().lines()
        assertEquals("id,trackingNumber,jobNumber,description,scannedAt", csv[0])
        assertTrue(csv[1], csv[1].startsWith("fedex1,123456789012,,\"Box, \"\"fragile\"\"\","))
        // Only an empty string after the one data row means the file ends with a line break and
        // holds nothing else.
        assertEquals(listOf(""), csv.drop(2))
        rule.onNodeWithText("1 selected").assertExists()
        rule.onNodeWithContentDescription("Back").performClick()
        search("J-")
        // With the selection cleared, "Share Filtered" shares the rows the search leaves visible,
        // here usps and dhl.
        rule.onNodeWithText("Share Filtered").performClick()
        rule.waitForIdle()
        assertEquals(listOf("usps", "dhl").sorted(), sharedCsv().lines().drop(1).filter { it.isNotEmpty() }.map { it.substringBefore(',') }.sorted())
    }

    @Test fun editStoresEachFieldWhereTypedAndBlankTrackingKeepsTheOld() {
        open(dhl)
        val edited = dhl.copy(jobNumber = "J-9", description = "Pallet")
        editButtonOf(dhl).performClick()
        // Replacing "J-8" and typing into the empty description must change only those fields. The
        // id, tracking number and time must stay as they were.
        rule.onNodeWithText("Job name").performTextReplacement("J-9")
        rule.onNodeWithText("Description").performTextInput("Pallet")
        saveEdit()
        assertEquals(edited, Repository.loadRecords(rule.activity).single { it.id == "dhl" })
        editButtonOf(dhl).performClick()
        // A cleared tracking number is saved as the earlier value, so the stored record must still
        // equal edited.
        rule.onNodeWithText("Tracking number").performTextClearance()
        saveEdit()
        assertEquals(edited, Repository.loadRecords(rule.activity).single { it.id == "dhl" })
    }

    /** Saves the edit dialog and waits until it has closed, which happens once the change is stored. */
    private fun saveEdit() {
        rule.onNodeWithText("Save").performClick()
        // The dialog closes only once the change is stored, so storage can be read right after.
        rule.waitUntil(5_000) { rule.onAllNodesWithText("Edit shipment").fetchSemanticsNodes().isEmpty() }
    }

    @Test fun deleteLeavesAnUnreadableFileAsItIs() {
        open(dhl)
        val file = java.io.File(rule.activity.filesDir, "packtracks.json")
        // Cutting the last 20 characters leaves a file that cannot be parsed. The delete must fail
        // and leave the bytes as they were.
        file.writeText(file.readText().dropLast(20))
        val before = file.readText()
        cardButton(dhl, "Delete item").performClick()
        rule.onNodeWithText("Delete").performClick()
        // waitForIdle inside the poll lets the delete coroutine run and post its toast.
        rule.waitUntil(5_000) { rule.waitForIdle(); ShadowToast.getTextOfLatestToast() == "Delete failed" }
        assertEquals(before, file.readText())
    }

    @Test fun deleteOneAndDeleteSelectionEachUndoable() {
        open(usps, fedexOld, dhl)
        cardButton(fedexOld, "Delete item").performClick()
        rule.onNodeWithText("Delete").performClick()
        rule.waitForText("Deleted 1 item")
        assertListed(UPS_NUMBER, dhl.trackingNumber, usps.trackingNumber)
        rule.onNodeWithText("Undo").performClick()
        // Undo writes the snapshot back, and the record count returns to 3 seeded plus UPS.
        rule.waitUntil(5_000) { Repository.loadRecords(rule.activity).size == 4 }
        rule.waitForText(fedexOld.trackingNumber)
        search("J-")
        rule.onNodeWithText("Select All").performClick()
        rule.onNodeWithContentDescription("Delete").performClick()
        rule.waitForText("Deleted 2 item(s)")
        // Only the two filtered, selected records are gone from storage.
        assertEquals(listOf(UPS_NUMBER, fedexOld.trackingNumber), Repository.loadRecords(rule.activity).map { it.trackingNumber })
        rule.onNodeWithText("Undo").performClick()
        rule.waitUntil(5_000) { Repository.loadRecords(rule.activity).size == 4 }
        rule.waitForIdle()
        assertEquals("Restored", ShadowToast.getTextOfLatestToast())
    }
}
