/*
 * Finishes a delete on the UI side. On success it clears the pending-delete marker, reloads the
 * record list and shows an undo snackbar; on failure it only shows a toast.
 */
package com.galtavio.packtrack.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.galtavio.packtrack.util.TrackingRecord
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun deleteResultHandler(
    ok: Boolean,
    scope: CoroutineScope,
    ctx: Context,
    deleting: MutableState<TrackingRecord?>,
    records: MutableState<List<TrackingRecord>>,
    snackbarHostState: SnackbarHostState,
    lastSnapshot: MutableState<List<TrackingRecord>?>,
    selected: MutableState<Set<String>>
) {
    if (ok) {
        deleting.value = null
        refresh(scope, ctx, records)
        // Launched in its own coroutine because this handler is not a suspend function.
        scope.launch {
            showDeleteUndoSnackbar(snackbarHostState, scope, ctx, lastSnapshot, selected, records)
        }
    } else {
        Toast.makeText(ctx, "Delete failed", Toast.LENGTH_LONG).show()
    }
}
