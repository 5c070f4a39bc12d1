package com.galtavio.packtrack.ui.screens

import androidx.compose.runtime.MutableState
import com.galtavio.packtrack.util.TrackingRecord

// Adds or removes the record's id from the selection depending on the checked state.
private fun RecordSelectionToggle(
    rec: TrackingRecord,
    selected: MutableState<Set<String>>
): (Boolean) -> Unit = { checked: Boolean ->
    selected.value = if (checked) {
        // A new set is assigned rather than changed in place. Adding an id that is already there,
        // or removing one that isn't, leaves it unchanged.
        selected.value + rec.id
    } else {
        selected.value - rec.id
    }
}
