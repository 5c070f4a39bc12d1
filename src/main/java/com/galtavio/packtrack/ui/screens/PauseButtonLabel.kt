/*
 * Labels a pause toggle with the action a tap will take next.
 */
package com.galtavio.packtrack.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
private fun RowScope.PauseButtonLabel(paused: MutableState<Boolean>) {
    // Reading paused.value here makes the label recompose whenever the flag changes.
    Text(if (paused.value) "Resume" else "Freeze")
}
