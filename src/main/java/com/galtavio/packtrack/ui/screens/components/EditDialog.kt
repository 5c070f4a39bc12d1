/*
 * Shows a modal dialog for editing a shipment's tracking number, job name and description, each
 * held in local Compose state seeded from the initial values. Edits stay inside the dialog until
 * Save passes all three trimmed strings to onSave in that order. Cancel, back press or tapping
 * outside all call onCancel and discard the edits. The dialog never closes itself, so the caller
 * must stop composing it in both callbacks.
 */
package com.galtavio.packtrack.ui.screens.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.unit.dp

/**
 * No check is made on the values, so blank fields are passed on as empty strings; for example "  "
 * becomes "" after trimming.
 */
@Composable
fun EditDialog(
    initialTracking: String,
    initialJob: String,
    initialDesc: String,
    onSave: (String, String, String) -> Unit,
    onCancel: () -> Unit
) {
    // remember has no keys, so the initial values are read only on first composition, and later
    // changes to the parameters do not reset these fields while the dialog stays composed.
    var tracking by remember { mutableStateOf(initialTracking) }
    var job by remember { mutableStateOf(initialJob) }
    var desc by remember { mutableStateOf(initialDesc) }
    AlertDialog(
        onDismissRequest = onCancel,
        confirmButton = { Button(onClick = { onSave(tracking.trim(), job.trim(), desc.trim()) }) { Text("Save") } },
        dismissButton = { OutlinedButton(onClick = onCancel) { Text("Cancel") } },
        title = { Text("Edit shipment") },
        text = {
            Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                // Characters capitalization is only a keyboard hint, so pasted or lowercase text
                // is kept as entered.
                TextField(
                    value = tracking,
                    onValueChange = { tracking = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Tracking number") },
                    keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Characters),
                    singleLine = true
                )
                TextField(
                    value = job,
                    onValueChange = { job = it },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 8.dp),
                    label = { Text("Job name") },
                    singleLine = true
                )
                // This field is multi-line, so Enter adds a line break, and inner line breaks
                // survive the trim in onSave.
                TextField(
                    value = desc,
                    onValueChange = { desc = it },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 8.dp),
                    label = { Text("Description") },
                    singleLine = false
                )
            }
        }
    )
}
