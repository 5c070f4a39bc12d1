/*
 * Places a snackbar host bound to the given state, which shows the snackbars that state queues.
 */
package com.galtavio.packtrack.ui.screens

import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable

@Composable
private fun SnackbarHostContent(snackbarHostState: SnackbarHostState) {
    SnackbarHost(hostState = snackbarHostState)
}
