/*
 * A file-private singleton composable that draws the filled trash icon, with "Delete" as its
 * content description for accessibility services.
 */
package com.galtavio.packtrack.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

private object DeleteIcon : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Icon(Icons.Filled.Delete, "Delete")
    }
}
