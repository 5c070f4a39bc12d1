/*
 * Replaces the shared record list with the latest list as a whole.
 */
package com.galtavio.packtrack.ui.screens

import androidx.compose.runtime.MutableState
import com.galtavio.packtrack.util.TrackingRecord

fun refreshRecordsTask(latest: List<TrackingRecord>, records: MutableState<List<TrackingRecord>>) {
    records.value = latest
}
