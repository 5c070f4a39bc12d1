/*
 * A singleton composable lambda that shows the fixed text "All Carriers" when invoked.
 */
package com.galtavio.packtrack.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

private object AllCarriersLabel : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text("All Carriers")
    }
}
