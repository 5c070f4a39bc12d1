/*
 * Pairs a text string with its bounding box as a RectF.
 */
package com.galtavio.packtrack.ui.screens

import android.graphics.RectF

data class ViewCandidate(
    val text: String,
    val boxViewPx: RectF,
)
