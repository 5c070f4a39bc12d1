/*
 * Holds one scanned tracking number and its scan timestamp as a kotlinx.serialization value.
 */
package com.galtavio.packtrack.util

import kotlinx.serialization.Serializable

/**
 * Fields with null defaults may be left out of encoded input when decoding.
 */
@Serializable
data class TrackingRecord(
    val id: String,
    val trackingNumber: String,
    val description: String? = null,
    val jobNumber: String? = null,
    val scannedAtEpochMs: Long
)
