/*
 * Exercises Repository's file store under Robolectric, where records live in packtracks.json in
 * the app's files directory. The tests check the newest-first order of loaded records, which calls
 * return false, and that a failed or corrupt case leaves the file byte-for-byte unchanged.
 */
package com.galtavio.packtrack.util

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import java.io.IOException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class RepositoryTest {
    private val ctx = ApplicationProvider.getApplicationContext<Context>()
    private val a = TrackingRecord("a", "1Z999AA10123456784", "Blue box", "J-1", 1_000)
    private val b = TrackingRecord("b", "123456789012", null, null, 2_000)
    private val jsonFile get() = File(ctx.filesDir, "packtracks.json")

    @Test fun appendPutsNewestFirstAndWritesJsonAndCsv() {
        // This first load expects an empty list, so the test relies on starting with no saved
        // records.
        assertEquals(emptyList<TrackingRecord>(), Repository.loadRecords(ctx))
        assertTrue(Repository.appendRecord(ctx, a))
        assertTrue(Repository.appendRecord(ctx, b))
        assertEquals(listOf(b, a), Repository.loadRecords(ctx))
        // Two records give three lines, so the CSV holds one line besides its records.
        assertEquals(3, File(ctx.filesDir, "packtracks.csv").readLines().size)
    }

    @Test fun updateAndDeleteOfAMissingIdChangeNothing() {
        Repository.replaceAll(ctx, listOf(a))
        // The raw text is kept so the test can prove the failed calls did not rewrite the file at
        // all.
        val before = jsonFile.readText()
        assertFalse(Repository.updateRecord(ctx, b))
        assertFalse(Repository.deleteRecord(ctx, "b"))
        assertFalse(Repository.deleteRecords(ctx, setOf("b")))
        assertEquals(before, jsonFile.readText())
        assertTrue(Repository.updateRecord(ctx, a.copy(jobNumber = "J-2")))
        assertEquals(listOf(a.copy(jobNumber = "J-2")), Repository.loadRecords(ctx))
        assertTrue(Repository.deleteRecord(ctx, "a"))
        assertEquals(emptyList<TrackingRecord>(), Repository.loadRecords(ctx))
    }

    @Test fun deleteRecordsRemovesTheGivenIdsAndAnEmptySetSucceedsUntouched() {
        assertTrue(Repository.deleteRecords(ctx, emptySet()))
        // An empty id set returns true without creating the file.
        assertFalse(jsonFile.exists())
        Repository.replaceAll(ctx, listOf(b, a))
        // Returns true because "a" was removed, even though "x" is absent; only a set that matches
        // nothing returns false.
        assertTrue(Repository.deleteRecords(ctx, setOf("a", "x")))
        assertEquals(listOf(b), Repository.loadRecords(ctx))
    }

    @Test fun blankFileReadsEmptyButAnUnreadableOneIsNeverReplaced() {
        // A file of only whitespace loads as empty, and appending to it succeeds.
        jsonFile.writeText("   ")
        assertEquals(emptyList<TrackingRecord>(), Repository.loadRecords(ctx))
        assertTrue(Repository.appendRecord(ctx, a))
        assertEquals(listOf(a), Repository.loadRecords(ctx))
        // Dropping the last 20 characters leaves JSON that can't be parsed. Loading then throws
        // IOException, and every write returns false instead of overwriting the file.
        val halfWritten = jsonFile.readText().dropLast(20)
        jsonFile.writeText(halfWritten)
        assertThrows(IOException::class.java) { Repository.loadRecords(ctx) }
        assertFalse(Repository.appendRecord(ctx, b))
        assertFalse(Repository.updateRecord(ctx, a))
        assertFalse(Repository.deleteRecord(ctx, "a"))
        assertFalse(Repository.deleteRecords(ctx, setOf("a")))
        assertEquals(halfWritten, jsonFile.readText())
    }

    @Test fun csvQuotesOnlyFieldsThatNeedIt() {
        // The description has a comma, quotes and a newline, and the job number has a carriage
        // return, so both need quoting; the plain fields of record a stay bare.
        val tricky = b.copy(id = "c", description = "Box, \"fragile\"\nlid", jobNumber = "J\r1")
        val file = Repository.exportCsvToCache(ctx, listOf(a, tricky))!!
        assertEquals(ctx.cacheDir, file.parentFile)
        val csv = file.readText()
        // There is no time zone set, so this uses the JVM default, and the expected timestamps
        // match the export on any machine.
        val fmt = java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US)
        assertEquals(
            "id,trackingNumber,jobNumber,description,scannedAt\n" +
                "a,1Z999AA10123456784,J-1,Blue box,${fmt.format(java.util.Date(1_000))}\n" +
                "c,123456789012,\"J\r1\",\"Box, \"\"fragile\"\"\nlid\",${fmt.format(java.util.Date(2_000))}\n",
            csv
        )
    }
}
