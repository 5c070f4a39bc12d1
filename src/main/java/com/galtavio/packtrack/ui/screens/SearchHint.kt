/*
 * A public singleton composable lambda that shows the fixed hint "Search tracking or job #".
 */
package com.galtavio.packtrack.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

object SearchHint : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text("Search tracking or job #")
    }
}
