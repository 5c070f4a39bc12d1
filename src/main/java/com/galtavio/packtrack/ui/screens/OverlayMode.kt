package com.galtavio.packtrack.ui.screens

/**
 * With only two values, a `when` over this enum is exhaustive once both branches exist.
 */
private enum class OverlayMode { LINES, WORDS }
