/*
 * A file-private singleton composable lambda that shows the fixed text "Unknown" when invoked.
 */
package com.galtavio.packtrack.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

private object UnknownLabel : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text("Unknown")
    }
}
