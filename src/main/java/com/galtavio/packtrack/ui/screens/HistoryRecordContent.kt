/*
 * Draws one tracking record as a horizontal row with a selection checkbox, the tracking number, a
 * carrier chip, an optional job number and description, and edit and delete buttons. The function
 * keeps no state of its own. The checkbox rewrites the shared selected set of record ids, and the
 * buttons put this record into the editing or deleting state. Whatever observes those states
 * carries out the actual edit or delete. Being a ColumnScope extension, it can only be called
 * inside a Column.
 */
package com.galtavio.packtrack.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.galtavio.packtrack.util.Carrier
import com.galtavio.packtrack.util.TrackingRecord

@Composable
fun ColumnScope.HistoryRecordContent(
    record: TrackingRecord,
    selected: MutableState<Set<String>>,
    carrier: Carrier,
    editing: MutableState<TrackingRecord?>,
    deleting: MutableState<TrackingRecord?>
) {
    Row(Modifier.fillMaxWidth().padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
        // Checked when the record's id is in the selected set; a toggle assigns a new set built
        // with plus or minus, so observers see a fresh value. For example, {a} becomes {a, b} when
        // b is checked and {a} again when it is unchecked.
        Checkbox(
            checked = selected.value.contains(record.id),
            onCheckedChange = remember(
                record
            ) {
                { checked: Boolean ->
                    selected.value = if (checked) selected.value + record.id else selected.value - record.id
                }
            }
        )
        Spacer(Modifier.width(8.dp))
        // Weight 1 gives this column all width left after the checkbox and icons, keeping the
        // buttons at the row's end.
        Column(Modifier.weight(1f)) {
            Text(
                text = record.trackingNumber,
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.titleMedium
            )
            Spacer(Modifier.height(4.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The remembered empty click makes the chip act only as a label showing the
                // carrier's string form.
                AssistChip(onClick = remember { {} }, label = { Text(carrier.toString()) })
                Spacer(Modifier.width(8.dp))
                // A null, empty or whitespace-only job number hides this line entirely.
                if (!record.jobNumber.isNullOrBlank()) {
                    Text("Job #: ${record.jobNumber}", style = MaterialTheme.typography.bodyMedium)
                }
            }
            if (!record.description.isNullOrBlank()) {
                Spacer(Modifier.height(2.dp))
                // The !! is backed by the isNullOrBlank check just above.
                Text(record.description!!, style = MaterialTheme.typography.bodyMedium)
            }
        }
        IconButton(
            onClick = remember(
                record
            ) {
                {
                    // Only records the target; opening an editor is left to whoever reads editing.
                    editing.value = record
                }
            },
            content = { Icon(Icons.Default.Edit, contentDescription = "Edit") }
        )
        IconButton(
            onClick = remember(
                record
            ) {
                {
                    // Marks the record for deletion without removing anything, leaving any
                    // confirmation to the deleting state's observer.
                    deleting.value = record
                }
            },
            content = { Icon(Icons.Default.Delete, contentDescription = "Delete") }
        )
    }
}
