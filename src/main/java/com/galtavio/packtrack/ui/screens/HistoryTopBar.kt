/*
 * Builds the history screen's top app bar from state passed in by its caller: a title and
 * navigation button, a select-all toggle over the visible records, and Share and Delete actions
 * that work on the selected ids. Selection lives in the shared `selected` state, which the toggle
 * rewrites and the actions read at click time. Delete first writes the pre-delete list into
 * lastSnapshot and then hands off to HistoryDeleteAction on an IO coroutine.
 */
package com.galtavio.packtrack.ui.screens

import android.content.Context
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.galtavio.packtrack.util.TrackingRecord
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * selectedCount is a plain number fixed when the bar is built, while selected is live state read
 * on each click; the Share and Delete icons show or hide by selectedCount.
 */
class HistoryTopBar(
    private val selectedCount: Int,
    private val onBack: () -> Unit,
    private val selected: MutableState<Set<String>>,
    private val allVisibleSelected: State<Boolean>,
    private val displayRecords: State<List<TrackingRecord>>,
    private val records: MutableState<List<TrackingRecord>>,
    private val scope: CoroutineScope,
    private val context: Context,
    private val lastSnapshot: MutableState<List<TrackingRecord>>,
    private val snackbarHostState: SnackbarHostState
) {
    @Composable
    operator fun invoke() {
        TopAppBar(
            title = { HistoryTitle(selectedCount)() },
            navigationIcon = { HistoryNavButton(selectedCount, onBack, selected)() },
            actions = {
                if (displayRecords.value.isNotEmpty()) {
                    // remember is keyed on the State holders, not their values, so the lambda is
                    // reused across recompositions and still reads the current values when
                    // clicked.
                    TextButton(onClick = remember(allVisibleSelected, displayRecords) {
                        {
                            // Toggles the selection of every currently visible record
                            val idsVisible = displayRecords.value.map { it.id }.toSet()
                            // Selected records outside the visible list stay selected either way.
                            // For example, selected {a, x} with visible {a, b} gives {a, b, x};
                            // pressing again, now that every visible id is selected, gives {x}.
                            val updated = if (allVisibleSelected.value) {
                                selected.value - idsVisible
                            } else {
                                selected.value + idsVisible
                            }
                            selected.value = updated
                        }
                    }) { SelectAllButtonLabel(allVisibleSelected)(this) }
                }
                if (selectedCount > 0) {
                    // Filters the full records list, not displayRecords, so shared rows follow the
                    // order of records and include selected ids that the current view hides.
                    IconButton(onClick = {
                        val selectedRecs =
                            records.value.filter { it.id in selected.value }
                        shareCsv(scope, context, selectedRecs)
                    }, content = { Icon(Icons.Filled.Share, contentDescription = "Share") })
                    // ids is read once before launching, so later selection changes do not alter
                    // what this click deletes; lastSnapshot receives the whole list as it stood
                    // before deletion and is passed on as lastSnapshotState.
                    IconButton(onClick = {
                        val ids = selected.value
                        if (ids.isEmpty()) return@IconButton
                        lastSnapshot.value = records.value
                        scope.launch(Dispatchers.IO) {
                            // The IO coroutine's own scope is passed as the call argument, while
                            // the bar's scope goes in as outerScope.
                            HistoryDeleteAction(
                                ctx = context,
                                ids = ids,
                                outerScope = scope,
                                selectedState = selected,
                                recordsState = records,
                                snackbarHostState = snackbarHostState,
                                lastSnapshotState = lastSnapshot
                            )(this)
                        }
                    }, content = { Icon(Icons.Filled.Delete, contentDescription = "Delete") })
                }
            },
            colors = TopAppBarDefaults.topAppBarColors(
                containerColor = MaterialTheme.colorScheme.surface,
                navigationIconContentColor = MaterialTheme.colorScheme.onSurface,
                titleContentColor = MaterialTheme.colorScheme.onSurface,
                actionIconContentColor = MaterialTheme.colorScheme.onSurface
            )
        )
    }
}
