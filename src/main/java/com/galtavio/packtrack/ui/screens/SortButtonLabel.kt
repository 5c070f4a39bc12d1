/*
 * Shows the current sort order as a single ellipsized line such as "Sort: Oldest", reading
 * sortOrder.value so the label recomposes when the order changes.
 */
package com.galtavio.packtrack.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.style.TextOverflow

class SortButtonLabel(
    private val sortOrder: MutableState<SortOrder>
) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        Text(
            "Sort: " + when (sortOrder.value) {
                SortOrder.Newest -> "Newest"
                SortOrder.Oldest -> "Oldest"
                SortOrder.Carrier -> "Carrier"
            },
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
    }
}
