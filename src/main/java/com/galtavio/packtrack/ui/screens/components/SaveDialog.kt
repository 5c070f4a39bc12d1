/*
 * Shows a modal dialog that collects an optional description and job for a package whose tracking
 * number is already known, then hands both strings back to the caller. Each text field keeps its
 * own remembered state. Save passes the current values to onSave, while Cancel and tapping outside
 * both call onCancel. The dialog does not close itself, so the caller must stop showing it after
 * either callback.
 */
package com.galtavio.packtrack.ui.screens.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
fun SaveDialog(
    tracking: String,
    onSave: (String, String) -> Unit,
    onCancel: () -> Unit
) {
    // Remembered across recompositions so typed text survives redraws. Both fields start empty, so
    // an untouched field reaches onSave empty.
    var desc by remember { mutableStateOf("") }
    var job by remember { mutableStateOf("") }

    AlertDialog(
        onDismissRequest = onCancel,
        confirmButton = {
            Button(onClick = {
                onSave(desc, job)
            }) { Text("Save") }
        },
        dismissButton = {
            TextButton(onClick = onCancel) { Text("Cancel") }
        },
        title = { Text("Save Package") },
        text = {
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                Text("Tracking: $tracking", fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(8.dp))
                OutlinedTextField(
                    value = desc,
                    onValueChange = { desc = it },
                    label = { Text("Package description (optional)") }
                )
                OutlinedTextField(
                    value = job,
                    onValueChange = { job = it },
                    label = { Text("Job (optional)") }
                )
            }
        }
    )
}
