/*
 * Top-bar title that shows the selection count, such as "3 selected", or the default heading when
 * the count is zero.
 */
package com.galtavio.packtrack.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class HistoryTitle(
    private val selectedCount: Int,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(if (selectedCount > 0) "$selectedCount selected" else "Saved PackTracks")
    }
}
