/*
 * Label for the select-all button. It reads allVisibleSelectedState during composition, so it
 * recomposes and switches between "Clear" and "Select All" whenever that state changes.
 */
package com.galtavio.packtrack.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

internal class SelectAllButtonLabel(
    private val allVisibleSelectedState: State<Boolean>,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(textButtonScope: RowScope) {
        Text(if (allVisibleSelectedState.value) "Clear" else "Select All")
    }
}
