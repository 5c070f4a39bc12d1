/*
 * Sorts tracking records by scan time, oldest first, comparing epoch-millisecond timestamps.
 */
package com.galtavio.packtrack.ui.screens

import com.galtavio.packtrack.util.TrackingRecord

private class ScannedAtComparator : Comparator<TrackingRecord> {
    override fun compare(first: TrackingRecord, second: TrackingRecord): Int {
        return compareValues(first.scannedAtEpochMs, second.scannedAtEpochMs)
    }
}
