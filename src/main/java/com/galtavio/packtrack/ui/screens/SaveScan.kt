/*
 * Builds a tracking record from the pending text and form fields and appends it through Repository
 * on the calling thread. It then switches to the main dispatcher for the toast and state changes.
 */
package com.galtavio.packtrack.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.galtavio.packtrack.util.Repository
import com.galtavio.packtrack.util.TrackingRecord
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

// Stores the pending scan as a new record, then reports the result on the main thread.
fun saveScan(
    context: Context,
    desc: String,
    job: String,
    pending: MutableState<String?>,
    onSaved: () -> Unit,
    showSave: MutableState<Boolean>
) {
    // Each save gets a fresh random id, so saving the same text twice gives two records.
    val id = UUID.randomUUID().toString()
    // A null pending value is saved as an empty tracking number rather than stopping the save.
    val textToAdd = pending.value ?: ""
    // Blank description or job fields are stored as null, not as empty strings.
    val rec = TrackingRecord(
        id = id,
        trackingNumber = textToAdd,
        description = desc.ifBlank { null },
        jobNumber = job.ifBlank { null },
        scannedAtEpochMs = System.currentTimeMillis()
    )
    // Runs on the caller's thread; only the follow-up below moves to Main.
    val ok = Repository.appendRecord(context, rec)
    CoroutineScope(Dispatchers.Main).launch {
        if (ok) {
            Toast.makeText(context, "Saved", Toast.LENGTH_SHORT).show()
            showSave.value = false
            pending.value = null
            onSaved()
        } else {
            // On failure, showSave and pending are left unchanged.
            Toast.makeText(context, "Save failed", Toast.LENGTH_LONG).show()
        }
    }
}
