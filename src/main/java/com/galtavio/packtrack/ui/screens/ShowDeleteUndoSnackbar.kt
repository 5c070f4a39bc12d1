/*
 * Shows the undo snackbar for a single deletion by handing all its state to
 * showUndoAndMaybeRestore with a fixed message, and it suspends for as long as that call does.
 */
package com.galtavio.packtrack.ui.screens

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.galtavio.packtrack.util.TrackingRecord
import kotlinx.coroutines.CoroutineScope

suspend fun showDeleteUndoSnackbar(
    snackbarHostState: SnackbarHostState,
    scope: CoroutineScope,
    ctx: Context,
    lastSnapshot: MutableState<List<TrackingRecord>?>,
    selected: MutableState<Set<String>>,
    records: MutableState<List<TrackingRecord>>
) {
    showUndoAndMaybeRestore(snackbarHostState, scope, ctx, lastSnapshot, selected, records, "Deleted 1 item")
}
