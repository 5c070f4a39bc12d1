/*
 * Supplies the three job filter dropdown entries. Each click writes its filter into the shared
 * state and then sets the menu flag to false to close the dropdown.
 */
package com.galtavio.packtrack.ui.screens

import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
fun JobMenuItems(
    jobFilter: MutableState<JobFilter>,
    jobMenu: MutableState<Boolean>
) {
    // All resets the filter to the unfiltered value rather than keeping the previous choice.
    DropdownMenuItem(
        text = { Text("All") },
        onClick = {
            jobFilter.value = JobFilter.All
            jobMenu.value = false
        }
    )
    DropdownMenuItem(
        text = { Text("With Job #") },
        onClick = {
            jobFilter.value = JobFilter.WithJob
            jobMenu.value = false
        }
    )
    DropdownMenuItem(
        text = { Text("Without Job #") },
        onClick = {
            jobFilter.value = JobFilter.WithoutJob
            jobMenu.value = false
        }
    )
}
