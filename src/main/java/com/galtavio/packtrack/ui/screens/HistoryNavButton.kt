/*
 * Back-arrow navigation icon for the history screen. Its click either clears the current selection
 * or calls onBack, chosen by the selectedCount captured when the button was built.
 */
package com.galtavio.packtrack.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class HistoryNavButton(
    private val selectedCount: Int,
    private val onBack: () -> Unit,
    private val selectedState: MutableState<Set<String>>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The lambda is remembered with selectedCount and onBack as keys. A count change, such as
        // 2 to 0, builds a new lambda that navigates instead of clearing. selectedState is not a
        // key.
        val onClick = remember(selectedCount, onBack) {
            { onNavClick(selectedCount, onBack, selectedState) }
        }
        IconButton(onClick = onClick, content = {
            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
        })
    }

    // With an active selection the button clears it instead of navigating back.
    private fun onNavClick(
        selectedCount: Int,
        onBack: () -> Unit,
        selectedState: MutableState<Set<String>>,
    ) {
        if (selectedCount > 0) {
            selectedState.value = emptySet()
        } else {
            onBack()
        }
    }
}
