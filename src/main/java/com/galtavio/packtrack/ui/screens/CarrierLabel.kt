/*
 * A file-private singleton composable lambda that shows the fixed text "Carrier".
 */
package com.galtavio.packtrack.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

private object CarrierLabel : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text("Carrier")
    }
}
