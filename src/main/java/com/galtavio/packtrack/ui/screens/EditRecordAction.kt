/*
 * Builds a click callback that sets the given record as the one being edited.
 */
package com.galtavio.packtrack.ui.screens

import androidx.compose.runtime.MutableState
import com.galtavio.packtrack.util.TrackingRecord

private fun EditRecordAction(rec: TrackingRecord, editing: MutableState<TrackingRecord?>): () -> Unit = {
    editing.value = rec
}
