/*
 * A file-private singleton composable that draws the filled magnifier icon and marks it as
 * decorative for accessibility services.
 */
package com.galtavio.packtrack.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

private object SearchIcon : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // A null content description means accessibility services skip this icon, so any
        // surrounding control must carry its own label.
        Icon(Icons.Filled.Search, null)
    }
}
