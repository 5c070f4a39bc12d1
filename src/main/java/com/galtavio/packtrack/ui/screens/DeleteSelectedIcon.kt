/*
 * A file-private singleton composable that draws the filled trash icon, which accessibility
 * services announce as "Delete Selected" rather than plain "Delete".
 */
package com.galtavio.packtrack.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

private object DeleteSelectedIcon : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Icon(Icons.Filled.Delete, "Delete Selected")
    }
}
