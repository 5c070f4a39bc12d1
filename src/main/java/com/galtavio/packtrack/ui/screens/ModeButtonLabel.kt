/*
 * Shows the current overlay mode as a text label, for use inside a row such as a button's content.
 */
package com.galtavio.packtrack.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
private fun RowScope.ModeButtonLabel(mode: MutableState<OverlayMode>) {
    // Any mode other than LINES, including ones added later, is labelled Words.
    Text(if (mode.value == OverlayMode.LINES) "Mode: Lines" else "Mode: Words")
}
