/*
 * Sorts tracking records by the rank the map gives each record's detected carrier.
 */
package com.galtavio.packtrack.ui.screens

import com.galtavio.packtrack.util.Carrier
import com.galtavio.packtrack.util.TrackingRecord
import com.galtavio.packtrack.util.detectCarrier

private class CarrierOrderComparator(private val order: Map<Carrier, Int>) : Comparator<TrackingRecord> {
    override fun compare(first: TrackingRecord, second: TrackingRecord): Int {
        // Carriers with no rank get Int.MAX_VALUE, so they sort after ranked carriers and tie with
        // each other.
        return compareValues(
            order[detectCarrier(first.trackingNumber)] ?: Int.MAX_VALUE,
            order[detectCarrier(second.trackingNumber)] ?: Int.MAX_VALUE
        )
    }
}
