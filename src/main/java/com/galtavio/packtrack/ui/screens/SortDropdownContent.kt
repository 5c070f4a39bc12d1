/*
 * Supplies the three items of the sort dropdown. Picking one writes the matching SortOrder into
 * sortOrder and then sets sortMenu to false, so the choice and the menu's dismissal happen in one
 * click.
 */
package com.galtavio.packtrack.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

class SortDropdownContent(
    private val sortOrder: MutableState<SortOrder>,
    private val sortMenu: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(columnScope: ColumnScope) {
        DropdownMenuItem(
            text = { Text("Newest") },
            onClick = remember { {
                sortOrder.value = SortOrder.Newest
                sortMenu.value = false
            } }
        )
        DropdownMenuItem(
            text = { Text("Oldest") },
            onClick = remember { {
                sortOrder.value = SortOrder.Oldest
                sortMenu.value = false
            } }
        )
        DropdownMenuItem(
            text = { Text("Carrier") },
            onClick = remember { {
                sortOrder.value = SortOrder.Carrier
                sortMenu.value = false
            } }
        )
    }
}
