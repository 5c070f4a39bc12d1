/*
 * Sorts tracking records newest scan first; swapping the arguments to compareValues reverses the
 * order.
 */
package com.galtavio.packtrack.ui.screens

import com.galtavio.packtrack.util.TrackingRecord

private class ScannedAtDescendingComparator : Comparator<TrackingRecord> {
    override fun compare(first: TrackingRecord, second: TrackingRecord): Int {
        return compareValues(second.scannedAtEpochMs, first.scannedAtEpochMs)
    }
}
