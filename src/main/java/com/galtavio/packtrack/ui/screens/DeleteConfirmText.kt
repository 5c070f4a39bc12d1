/*
 * A public singleton composable lambda that shows the fixed prompt "Delete this record?" when
 * invoked.
 */
package com.galtavio.packtrack.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

object DeleteConfirmText : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text("Delete this record?")
    }
}
