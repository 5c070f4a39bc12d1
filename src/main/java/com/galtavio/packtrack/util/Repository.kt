/*
 * Stores tracking records as a JSON list in the app's files directory and writes a CSV copy next
 * to it. Each change loads the whole list, edits it in memory and rewrites both files through
 * writeAll. When the JSON can't be read, loadRecords throws IOException, and each mutator catches
 * it and returns false without writing. CSV export to the cache directory uses the same row
 * format.
 */
package com.galtavio.packtrack.util

import android.content.Context
import java.io.File
import java.io.IOException
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

object Repository {
    private const val JSON_FILE = "packtracks.json"
    private const val CSV_FILE  = "packtracks.csv"

    /**
     * ignoreUnknownKeys lets files with extra fields still decode. encodeDefaults false leaves out
     * properties that equal their defaults.
     */
    private val json = Json {
        prettyPrint = true
        ignoreUnknownKeys = true
        encodeDefaults = false
    }

    fun loadRecords(context: Context): List<TrackingRecord> {
        val f = File(context.filesDir, JSON_FILE)
        if (!f.exists()) return emptyList()
        // Missing or blank files read as empty. A file that can't be read or parsed throws
        // IOException, so that no write replaces the records it holds.
        return runCatching {
            val text = f.readText()
            if (text.isBlank()) emptyList()
            else json.decodeFromString(ListSerializer(TrackingRecord.serializer()), text)
        }.getOrElse { throw IOException("Can't read $f", it) }
    }

    fun appendRecord(context: Context, record: TrackingRecord): Boolean {
        try {
            val list = loadRecords(context).toMutableList()
            // Inserts at index 0, so the list is kept newest first.
            list.add(0, record)
            return writeAll(context, list)
        } catch (e: IOException) {
            return false
        }
    }

    fun updateRecord(context: Context, updated: TrackingRecord): Boolean {
        try {
            val list = loadRecords(context).toMutableList()
            // Replaces only the first record with this id. If no record matches, it returns false
            // and writes nothing.
            val idx = list.indexOfFirst { it.id == updated.id }
            if (idx == -1) return false
            list[idx] = updated
            return writeAll(context, list)
        } catch (e: IOException) {
            return false
        }
    }

    fun deleteRecord(context: Context, id: String): Boolean {
        try {
            val list = loadRecords(context).toMutableList()
            // Removes every record with this id, duplicates included.
            val removed = list.removeAll { it.id == id }
            if (!removed) return false
            return writeAll(context, list)
        } catch (e: IOException) {
            return false
        }
    }

    fun deleteRecords(context: Context, ids: Set<String>): Boolean {
        // An empty set counts as success and leaves the files untouched.
        if (ids.isEmpty()) return true
        try {
            val list = loadRecords(context).toMutableList()
            val before = list.size
            list.removeAll { ids.contains(it.id) }
            // Returns false when no id matched, so an unchanged list is never rewritten.
            if (list.size == before) return false
            return writeAll(context, list)
        } catch (e: IOException) {
            return false
        }
    }

    fun exportCsvToCache(context: Context, records: List<TrackingRecord>): File? {
        return runCatching {
            // The name has a timestamp to the second, so two exports in the same second write to
            // the same file. Any failure yields null.
            val ts = java.text.SimpleDateFormat("yyyyMMdd-HHmmss", java.util.Locale.US).format(java.util.Date())
            val out = File(context.cacheDir, "packtracks-$ts.csv")
            out.writeText(buildCsv(records))
            out
        }.getOrNull()
    }

    /**
     * Writes without loading first, so it succeeds even when the current JSON can't be parsed.
     */
    fun replaceAll(context: Context, list: List<TrackingRecord>): Boolean {
        return writeAll(context, list)
    }

    private fun writeAll(context: Context, list: List<TrackingRecord>): Boolean {
        val json = File(context.filesDir, JSON_FILE)
        val csv  = File(context.filesDir, CSV_FILE)
        // Writes JSON first, then CSV. If the CSV write fails, the JSON is already replaced but
        // the call still returns false.
        return runCatching {
            json.writeText(
                Repository.json
                    .encodeToString(ListSerializer(TrackingRecord.serializer()), list)
            )
            csv.writeText(buildCsv(list))
            true
        }.getOrElse { false }
    }

    private fun buildCsv(list: List<TrackingRecord>): String {
        val header = "id,trackingNumber,jobNumber,description,scannedAt"
        val sb = StringBuilder()
        sb.append(header).append('\n')
        // SimpleDateFormat uses the device's default time zone, so scannedAt values depend on
        // where the export runs.
        val fmt = java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US)
        list.forEach { r ->
            val scanned = fmt.format(java.util.Date(r.scannedAtEpochMs))
            val line = listOf(
                csvEsc(r.id), csvEsc(r.trackingNumber), csvEsc(r.jobNumber ?: ""), csvEsc(r.description ?: ""), csvEsc(scanned)
            ).joinToString(",")
            sb.append(line).append('\n')
        }
        return sb.toString()
    }
    private fun csvEsc(s: String): String {
        // Quotes the field only when it has a comma, quote, CR or LF. Inner quotes are doubled, so
        // a"b becomes "a""b".
        val needsQuotes = s.contains(',') || s.contains('"') || s.contains('\n') || s.contains('\r')
        val esc = s.replace("\"", "\"\"")
        return if (needsQuotes) "\"$esc\"" else esc
    }
}
