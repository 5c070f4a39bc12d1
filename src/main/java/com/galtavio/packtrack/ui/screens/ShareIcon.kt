/*
 * A file-private singleton composable that draws the filled share icon, with "Share CSV" as its
 * accessibility content description.
 */
package com.galtavio.packtrack.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

private object ShareIcon : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Icon(Icons.Filled.Share, "Share CSV")
    }
}
