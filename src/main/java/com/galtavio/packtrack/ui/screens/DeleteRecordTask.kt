/*
 * Deletes one record through the repository, then passes the result to the delete result handler
 * on the main dispatcher, where UI state and toasts are updated.
 */
package com.galtavio.packtrack.ui.screens

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.galtavio.packtrack.util.Repository
import com.galtavio.packtrack.util.TrackingRecord
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

private fun CoroutineScope.deleteRecordTask(
    ctx: Context,
    rec: TrackingRecord,
    scope: CoroutineScope,
    deleting: MutableState<TrackingRecord?>,
    records: MutableState<List<TrackingRecord>>,
    snackbarHostState: SnackbarHostState,
    lastSnapshot: MutableState<List<TrackingRecord>?>,
    selected: MutableState<Set<String>>
) {
    val ok = Repository.deleteRecord(ctx, rec.id)
    // Launched on the receiver scope; the separate scope parameter is passed on for the refresh
    // and snackbar work.
    launch(Dispatchers.Main) {
        deleteResultHandler(ok, scope, ctx, deleting, records, snackbarHostState, lastSnapshot, selected)
    }
}
