/*
 * A file-private singleton composable that draws the filled pencil icon, with "Edit" as its
 * accessibility content description.
 */
package com.galtavio.packtrack.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

private object EditIcon : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Icon(Icons.Filled.Edit, "Edit")
    }
}
