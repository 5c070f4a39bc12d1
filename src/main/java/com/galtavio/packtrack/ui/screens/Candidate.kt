package com.galtavio.packtrack.ui.screens

import android.graphics.Rect

/**
 * Candidate holds recognized text together with its bounding box in the image.
 */
data class Candidate(
    val text: String,
    val boxImage: Rect
)
