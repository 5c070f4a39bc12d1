/*
 * A public composable lambda that takes a RowScope like a button's content slot, ignores that
 * scope and shows "Cancel".
 */
package com.galtavio.packtrack.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

object ButtonCancelLabel : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        Text("Cancel")
    }
}
