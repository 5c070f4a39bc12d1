/*
 * A singleton composable lambda that shows the fixed text "All Jobs" when invoked.
 */
package com.galtavio.packtrack.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

private object AllJobsLabel : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text("All Jobs")
    }
}
