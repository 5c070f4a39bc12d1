/*
 * Renders the saved tracking history as a lazy list of cards, or as a centered message when there
 * is nothing to show. The caller passes both the list to display (displayRecords) and the full
 * history (records), but only displayRecords is drawn; records is used just to choose the
 * empty-state wording. Each card's edit and delete buttons do no work themselves: they write the
 * tapped record into the caller-owned editing or deleting state and add its id to selected.
 */
package com.galtavio.packtrack.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.galtavio.packtrack.util.TrackingRecord
import com.galtavio.packtrack.util.detectCarrier

/**
 * selected, editing and deleting are hoisted states owned by the caller; this composable only
 * writes them, from the click handlers, and never reads editing or deleting.
 */
@Composable
fun HistoryScreenContent(
    displayRecords: List<TrackingRecord>,
    records: List<TrackingRecord>,
    selected: MutableState<Set<String>>,
    editing: MutableState<TrackingRecord?>,
    deleting: MutableState<TrackingRecord?>
) {
    if (displayRecords.isEmpty()) {
        Column(
            Modifier
                .fillMaxSize()
                .padding(24.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Distinguish an empty history from a search/filter that matches nothing
            Text(
                if (records.isEmpty()) "No saved scans yet." else "No results match your search/filter.",
                color = MaterialTheme.colorScheme.onBackground
            )
        }
    } else {
        LazyColumn(
            Modifier.fillMaxSize(),
            contentPadding = PaddingValues(start = 12.dp, top = 12.dp, end = 12.dp, bottom = 160.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // Keying by id keeps each item's composition tied to its record when filtering or
            // reordering changes positions; Compose requires these keys to be unique, so duplicate
            // ids in displayRecords would fail at runtime.
            items(displayRecords, key = { it.id }) { r ->
                val carrier = detectCarrier(r.trackingNumber)
                Card(
                    colors = CardDefaults.cardColors(
                        containerColor = MaterialTheme.colorScheme.surfaceVariant,
                        contentColor = MaterialTheme.colorScheme.onSurfaceVariant
                    ),
                    elevation = CardDefaults.cardElevation(defaultElevation = 1.dp)
                ) {
                    Column(Modifier.padding(12.dp)) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // weight(1f) lets the label take all the leftover width, which pushes
                            // the two icon buttons to the row's right end.
                            Text(
                                carrier.toString(),
                                color = MaterialTheme.colorScheme.primary,
                                style = MaterialTheme.typography.labelSmall,
                                modifier = Modifier
                                    .padding(end = 8.dp)
                                    .weight(1f)
                            )
                            // Adding the id builds a new set, so the state change is observed; if
                            // the id is already selected, the set stays equal to the old one.
                            IconButton(onClick = {
                                editing.value = r
                                selected.value = selected.value + r.id
                            }) {
                                Icon(Icons.Filled.Edit, contentDescription = "Edit item")
                            }
                            // Same pattern as edit: it marks the record for deletion and selects
                            // it.
                            IconButton(onClick = {
                                deleting.value = r
                                selected.value = selected.value + r.id
                            }) {
                                Icon(Icons.Filled.Delete, contentDescription = "Delete item")
                            }
                        }
                        Text(
                            r.trackingNumber,
                            style = MaterialTheme.typography.titleMedium
                        )
                        Spacer(Modifier.height(4.dp))
                    }
                }
            }
        }
    }
}
