/*
 * A public composable lambda that fits a RowScope content slot, ignores the scope and shows
 * "Delete".
 */
package com.galtavio.packtrack.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

object TextButtonDeleteLabel : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        Text("Delete")
    }
}
