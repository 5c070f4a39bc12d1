package com.galtavio.packtrack.ui.screens

/**
 * Reordering entries changes their ordinals and the order values() returns.
 */
private enum class SortOrder {
    Newest, Oldest, Carrier
}
