/*
 * Applies an undo result. On success it clears the selection, reloads the records and shows a
 * short confirmation toast; on failure it shows a long error toast.
 */
package com.galtavio.packtrack.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.galtavio.packtrack.util.TrackingRecord
import kotlinx.coroutines.CoroutineScope

fun undoRestoreTask(ok: Boolean, ctx: Context, selected: MutableState<Set<String>>, scope: CoroutineScope, records: MutableState<List<TrackingRecord>>) {
    if (ok) {
        selected.value = emptySet()
        refresh(scope, ctx, records)
        Toast.makeText(ctx, "Restored", Toast.LENGTH_SHORT).show()
    } else {
        Toast.makeText(ctx, "Undo failed", Toast.LENGTH_LONG).show()
    }
}
