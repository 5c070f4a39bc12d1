/*
 * Wraps another record comparator and breaks its ties by scan time, newest first.
 */
package com.galtavio.packtrack.ui.screens

import com.galtavio.packtrack.util.TrackingRecord

private class ThenScannedAtDescendingComparator(private val comparator: Comparator<TrackingRecord>) : Comparator<TrackingRecord> {
    override fun compare(first: TrackingRecord, second: TrackingRecord): Int {
        val cmp = comparator.compare(first, second)
        // The time comparison runs only when the wrapped comparator returns zero.
        return if (cmp == 0) compareValues(second.scannedAtEpochMs, first.scannedAtEpochMs) else cmp
    }
}
