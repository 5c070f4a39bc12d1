/*
 * Saves an edited tracking record and reports the outcome; the repository call runs in the
 * receiver scope's current context, then the state change, the refresh and a toast run on the main
 * dispatcher.
 */
package com.galtavio.packtrack.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.galtavio.packtrack.util.Repository
import com.galtavio.packtrack.util.TrackingRecord
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

private fun CoroutineScope.updateHistoryRecord(
    ctx: Context,
    updated: TrackingRecord,
    editing: MutableState<TrackingRecord?>,
    scope: CoroutineScope,
    records: MutableState<List<TrackingRecord>>
) {
    val ok = Repository.updateRecord(ctx, updated)
    launch(Dispatchers.Main) {
        val msg: String
        // On failure, editing is left set and no refresh runs; the longer toast shows the error
        // message.
        if (ok) {
            editing.value = null
            // Refresh uses the scope parameter, not the receiver scope this launch runs in.
            refresh(scope, ctx, records)
            msg = "Updated"
        } else {
            msg = "Update failed"
        }
        Toast.makeText(ctx, msg, if (ok) Toast.LENGTH_SHORT else Toast.LENGTH_LONG).show()
    }
}
