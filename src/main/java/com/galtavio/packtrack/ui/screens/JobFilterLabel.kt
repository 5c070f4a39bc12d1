/*
 * Renders a one-line label for the job filter from shared state. The when has no else branch, so
 * it must cover every filter value, and a new value needs a branch here.
 */
package com.galtavio.packtrack.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.style.TextOverflow

@Composable
fun JobFilterLabel(jobFilter: MutableState<JobFilter>) {
    Text(
        when (jobFilter.value) {
            JobFilter.All -> "Jobs: All"
            JobFilter.WithJob -> "Jobs: With Job #"
            JobFilter.WithoutJob -> "Jobs: Without Job #"
        },
        maxLines = 1,
        overflow = TextOverflow.Ellipsis
    )
}
