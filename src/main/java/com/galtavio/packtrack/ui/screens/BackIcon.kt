/*
 * A singleton composable that draws the filled back-arrow icon, with "Back" as the content
 * description read by accessibility services.
 */
package com.galtavio.packtrack.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

private object BackIcon : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Icon(Icons.Filled.ArrowBack, "Back")
    }
}
