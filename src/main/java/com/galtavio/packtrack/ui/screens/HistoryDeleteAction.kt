/*
 * Deletes the records whose ids were given, through the repository. It then does UI work on the
 * main thread. On success it clears the selection, calls refresh with the records state and starts
 * the undo snackbar; on failure it shows a toast.
 */
package com.galtavio.packtrack.ui.screens

import android.content.Context
import android.widget.Toast

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState

import com.galtavio.packtrack.util.Repository
import com.galtavio.packtrack.util.TrackingRecord

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class HistoryDeleteAction(
    private val ctx: Context,
    private val ids: Set<String>,
    private val outerScope: CoroutineScope,
    private val selectedState: MutableState<Set<String>>,
    private val recordsState: MutableState<List<TrackingRecord>>,
    private val snackbarHostState: SnackbarHostState,
    private val lastSnapshotState: MutableState<List<TrackingRecord>>,
) {
    /**
     * The repository delete runs in the caller's coroutine. All state writes and the toast are
     * then posted to scope on Dispatchers.Main.
     */
    suspend operator fun invoke(scope: CoroutineScope) {
        val deleted = Repository.deleteRecords(ctx, ids)
        scope.launch(Dispatchers.Main) {
            if (deleted) {
                // The selection is cleared before refresh, so no removed id stays selected.
                selectedState.value = emptySet()
                refresh(outerScope, ctx, recordsState)
                outerScope.launch {
                    // Runs in its own coroutine, so the suspending snackbar does not hold up this
                    // block. The count comes from ids.size, so three ids give "Deleted 3 item(s)".
                    showUndoAndMaybeRestore(snackbarHostState, outerScope, ctx, lastSnapshotState, selectedState, recordsState, "Deleted ${ids.size} item(s)")
                }
            } else {
                Toast.makeText(ctx, "Delete failed", Toast.LENGTH_LONG).show()
            }
        }
    }
}
