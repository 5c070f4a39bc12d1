/*
 * Shows the saved tracking records as a searchable, filterable, sortable list, and supports
 * selection, editing, deleting with undo, and CSV sharing. Each piece of screen state lives in a
 * remembered MutableState. The State objects themselves, not their values, go to the helper
 * composables and functions, so those can write back. Storage is always read or written through
 * Repository inside a coroutine on Dispatchers.IO, and the results are applied on
 * Dispatchers.Main. A delete first snapshots the shown list, writes the shortened list, and then
 * offers an Undo snackbar that writes the snapshot back.
 */
package com.galtavio.packtrack.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.galtavio.packtrack.ui.screens.components.EditDialog
import com.galtavio.packtrack.util.Carrier
import com.galtavio.packtrack.util.Repository
import com.galtavio.packtrack.util.TrackingRecord
import com.galtavio.packtrack.util.detectCarrier
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Every filter, sort, menu and dialog flag is local state that is lost when HistoryScreen leaves
 * the composition; the record list is reloaded from Repository each time it enters.
 */
@Composable
fun HistoryScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Holds the list most recently loaded or written. The `records` delegate and recordsState are
    // the same state, so refresh and the undo path can replace it from outside this function.
    val recordsState = remember { mutableStateOf(listOf<TrackingRecord>()) }
    var records by recordsState
    val editingState = remember { mutableStateOf<TrackingRecord?>(null) }
    var editing by editingState
    val deletingState = remember { mutableStateOf<TrackingRecord?>(null) }
    var deleting by deletingState
    // Stores record ids, not records. An id stays selected even when the filters hide its record.
    val selectedState = remember { mutableStateOf(setOf<String>()) }
    var selected by selectedState
    // Counts every selected id, hidden ones included, unlike selectedVisibleCount, which counts
    // only displayed records.
    val selectedCount = selected.size
    var query by remember { mutableStateOf("") }
    val jobFilterState = remember { mutableStateOf(JobFilter.All) }
    val jobFilter by jobFilterState
    val carrierFilterState = remember { mutableStateOf<Carrier?>(null) }
    val carrierFilter by carrierFilterState
    val sortOrderState = remember { mutableStateOf(SortOrder.Newest) }
    val sortOrder by sortOrderState
    val sortMenuState = remember { mutableStateOf(false) }
    var sortMenu by sortMenuState
    val carrierMenuState = remember { mutableStateOf(false) }
    var carrierMenu by carrierMenuState
    val jobMenuState = remember { mutableStateOf(false) }
    var jobMenu by jobMenuState
    // Holds the list as it was just before the last confirmed delete, for the Undo action to write
    // back.
    val lastSnapshotState = remember { mutableStateOf(listOf<TrackingRecord>()) }
    var lastSnapshot by lastSnapshotState
    val snackbarHostState = remember { SnackbarHostState() }

    // The Unit key makes this run once per entry into the composition; refresh does the actual
    // load off the main thread.
    LaunchedEffect(Unit) { refresh(scope, context, recordsState) }

    // Keeps a record only if it passes all three filters (text, job, carrier), then orders the
    // survivors by sortOrder.
    val displayRecords by derivedStateOf {
        val q = query.trim()
        records
            .filter { r ->
                val carrier = detectCarrier(r.trackingNumber)
                // The query is trimmed first and matched case-insensitively against the tracking
                // or job number. For example, " 1z9 " matches "1Z999AA1", and an all-space query
                // matches everything.
                val text = q.isBlank() ||
                    r.trackingNumber.contains(q, true) ||
                    (r.jobNumber?.contains(q, true) == true)
                val job = when (jobFilter) {
                    JobFilter.All -> true
                    // A null job number and an all-whitespace one both count as having no job.
                    JobFilter.WithJob -> !r.jobNumber.isNullOrBlank()
                    JobFilter.WithoutJob -> r.jobNumber.isNullOrBlank()
                }
                // A null carrierFilter means every carrier passes.
                val carFilter = carrierFilter == null || carrier == carrierFilter
                text && job && carFilter
            }
            .let { items ->
                when (sortOrder) {
                    // Both time sorts are stable, so records with equal scan times keep their
                    // stored order.
                    SortOrder.Newest -> items.sortedByDescending { it.scannedAtEpochMs }
                    SortOrder.Oldest -> items.sortedBy { it.scannedAtEpochMs }
                    SortOrder.Carrier -> {
                        // The rank is each carrier's position here: USPS 0, UPS 1, FedEx 2, DHL 3,
                        // Unknown 4. A carrier missing from this list maps to null, and compareBy
                        // puts null ahead of any rank.
                        val order = listOf(
                            Carrier.USPS, Carrier.UPS, Carrier.FedEx, Carrier.DHL, Carrier.Unknown
                        )
                        val index = order.withIndex().associate { it.value to it.index }
                        // Records of the same carrier are ordered newest first. Carrier detection
                        // runs again for every comparison.
                        items.sortedWith(compareBy<TrackingRecord> { index[detectCarrier(it.trackingNumber)] }
                            .thenByDescending { it.scannedAtEpochMs })
                    }
                }
            }
    }

    // allSelected needs at least one displayed record, so an empty filter result never reads as
    // all selected. With 3 records shown and all 3 ids selected, it is true; with 0 shown, it is
    // false.
    val selectedVisibleCount by derivedStateOf { displayRecords.count { selected.contains(it.id) } }
    val allSelected by derivedStateOf {
        displayRecords.isNotEmpty() && selectedVisibleCount == displayRecords.size
    }

    // HistoryTopBar returns a composable that is invoked at once. rememberUpdatedState passes the
    // latest derived values through State wrappers.
    Scaffold(
        topBar = {
            HistoryTopBar(
                selectedCount = selectedCount,
                onBack = onBack,
                selected = selectedState,
                allVisibleSelected = rememberUpdatedState(allSelected),
                displayRecords = rememberUpdatedState(displayRecords),
                records = recordsState,
                scope = scope,
                context = context,
                lastSnapshot = lastSnapshotState,
                snackbarHostState = snackbarHostState
            )()
        },
        bottomBar = {
            if (records.isNotEmpty()) {
                Surface(color = MaterialTheme.colorScheme.surface) {
                    // Only shown while records is non-empty, so a filter with no matches still
                    // leaves the query field available. Share exports the selected records, or else those
                    // that pass the current filters.
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(12.dp),
                        verticalArrangement = Arrangement.spacedBy(10.dp)
                    ) {
                        // Search
                        OutlinedTextField(
                            value = query,
                            onValueChange = { query = it },
                            modifier = Modifier.fillMaxWidth(),
                            singleLine = true,
                            leadingIcon = { Icon(Icons.Default.Search, null) },
                            placeholder = { SearchHint() }
                        )

                        // Row 1: Share + Sort
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // With a selection, the shared records come from the full list in
                            // stored order, ignoring filters and sort. Two selected ids, one of
                            // them filtered out, still share both records. Without a selection,
                            // the shared records are exactly the displayed ones in display order.
                            Button(
                                onClick = {
                                    // Share the selection if there is one, otherwise everything shown
                                    val list = if (selectedCount > 0) {
                                        records.filter { selected.contains(it.id) }
                                    } else {
                                        displayRecords
                                    }
                                    shareCsv(scope, context, list)
                                },
                                modifier = Modifier.weight(1f)
                            ) {
                                ShareButtonLabel(selectedCount)(this)
                            }

                            Spacer(Modifier.width(8.dp))

                            Box {
                                // Setting sortMenu opens the dropdown; SortDropdownContent is
                                // given both the order and the menu state to write to.
                                OutlinedButton(onClick = { sortMenu = true }) {
                                    SortButtonLabel(sortOrderState)(this)
                                }
                                DropdownMenu(expanded = sortMenu, onDismissRequest = { sortMenu = false }) {
                                    SortDropdownContent(sortOrderState, sortMenuState)(this)
                                }
                            }
                        }

                        // Row 2: Filters
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Box(modifier = Modifier.weight(1f)) {
                                OutlinedButton(onClick = { carrierMenu = true }, modifier = Modifier.fillMaxWidth()) {
                                    // The carrier and job controls likewise receive State objects
                                    // rather than values, so their labels and items can read and
                                    // set the filter and menu flags.
                                    CarrierFilterLabel(carrierFilterState)
                                }
                                DropdownMenu(expanded = carrierMenu, onDismissRequest = { carrierMenu = false }) {
                                    CarrierMenuItems(carrierFilterState, carrierMenuState)
                                }
                            }

                            Spacer(Modifier.width(8.dp))

                            Box(modifier = Modifier.weight(1f)) {
                                OutlinedButton(onClick = { jobMenu = true }, modifier = Modifier.fillMaxWidth()) {
                                    JobFilterLabel(jobFilterState)
                                }
                                DropdownMenu(expanded = jobMenu, onDismissRequest = { jobMenu = false }) {
                                    JobMenuItems(jobFilterState, jobMenuState)
                                }
                            }
                        }
                    }
                }
            }
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
        containerColor = MaterialTheme.colorScheme.background
    ) { inner ->
        Surface(
            modifier = Modifier
                .fillMaxSize()
                .padding(inner),
            color = MaterialTheme.colorScheme.background
        ) {
            HistoryScreenContent(
                displayRecords = displayRecords,
                records = records,
                selected = selectedState,
                editing = editingState,
                deleting = deletingState
            )
        }
    }

    // The dialog is shown for as long as `editing` holds a record; both save and cancel end by
    // clearing it.
    editing?.let { item ->
        EditDialog(
            initialTracking = item.trackingNumber,
            initialJob = item.jobNumber ?: "",
            initialDesc = item.description ?: "",
            onSave = { newTracking, newJob, newDesc ->
                val newTrack = newTracking.ifBlank { item.trackingNumber }
                val newDesc = newDesc.ifBlank { null }
                val newJob = newJob.ifBlank { null }
                val updated = item.copy(
                    trackingNumber = newTrack,
                    description = newDesc,
                    jobNumber = newJob
                )
                scope.launch(Dispatchers.IO) {
                    try {
                        // The stored list is reloaded rather than the in-memory one being used. If
                        // the record's id is no longer stored, nothing is written.
                        val list = Repository.loadRecords(context).toMutableList()
                        val idx = list.indexOfFirst { it.id == updated.id }
                        if (idx != -1) {
                            list[idx] = updated
                            Repository.replaceAll(context, list)
                        }
                    } catch (e: IOException) {
                        // Nor is anything written when the stored list can't be read.
                    }
                    // Runs whether or not the write succeeded, so the dialog always closes and the
                    // shown list is reloaded to match storage.
                    launch(Dispatchers.Main) {
                        editing = null
                        refresh(scope, context, recordsState)
                    }
                }
            },
            onCancel = { editing = null }
        )
    }

    // Confirming first copies the shown list into lastSnapshot, then removes the record from
    // storage.
    deleting?.let { item ->
        AlertDialog(
            onDismissRequest = { deleting = null },
            confirmButton = {
                TextButton(onClick = {
                    lastSnapshot = records
                    scope.launch(Dispatchers.IO) {
                        try {
                            // The filter works on freshly loaded data. If the id is already gone,
                            // the same list is written back unchanged.
                            val latest = Repository.loadRecords(context)
                            val updated = latest.filterNot { it.id == item.id }
                            Repository.replaceAll(context, updated)
                            launch(Dispatchers.Main) {
                                deleting = null
                                // The deleted id leaves the selection so it no longer counts
                                // toward selectedCount or the share list.
                                selected = selected - item.id
                                records = updated
                                // The records state is set straight to the written list instead of
                                // calling refresh. The snackbar runs in its own coroutine because
                                // showUndoAndMaybeRestore suspends until the snackbar ends.
                                scope.launch { showUndoAndMaybeRestore(snackbarHostState, scope, context, lastSnapshotState, selectedState, recordsState, "Deleted 1 item") }
                            }
                        } catch (e: IOException) {
                            // The stored list can't be read, so it is left as it is and the
                            // dialog stays open.
                            launch(Dispatchers.Main) { Toast.makeText(context, "Delete failed", Toast.LENGTH_LONG).show() }
                        }
                    }
                }) { TextButtonDeleteLabel(this) }
            },
            dismissButton = {
                Button(onClick = { deleting = null }) { ButtonCancelLabel(this) }
            },
            title = { DeleteConfirmText() },
            text = { Text(item.trackingNumber) }
        )
    }
}

/**
 * Loads the stored list on IO and hands it to refreshRecordsTask on Main. The Main coroutine is a
 * child of the IO one, so both belong to the given scope.
 */
fun refresh(scope: CoroutineScope, context: Context, records: MutableState<List<TrackingRecord>>) {
    scope.launch(Dispatchers.IO) {
        try {
            val list = Repository.loadRecords(context)
            launch(Dispatchers.Main) { refreshRecordsTask(list, records) }
        } catch (e: IOException) {
            // A stored list that can't be read leaves the shown list as it is.
        }
    }
}

/**
 * Writes the chosen records as a CSV file in the cache on IO, then hands the URI that Repository
 * returns to shareFile on Main.
 */
fun shareCsv(scope: CoroutineScope, context: Context, chosen: List<TrackingRecord>) {
    scope.launch(Dispatchers.IO) {
        val uri = Repository.exportCsvToCache(context, chosen)
        launch(Dispatchers.Main) { shareFile(uri, context) }
    }
}

// Offers an undo action; on undo the list saved before the deletion is written back.
suspend fun showUndoAndMaybeRestore(
    snackbarHostState: SnackbarHostState,
    scope: CoroutineScope,
    context: Context,
    lastSnapshot: State<List<TrackingRecord>?>,
    selected: MutableState<Set<String>>,
    records: MutableState<List<TrackingRecord>>,
    message: String
) {
    // Suspends until the user taps Undo, dismisses the snackbar, or the short duration runs out.
    val result = snackbarHostState.showSnackbar(
        message = message,
        actionLabel = "Undo",
        withDismissAction = true,
        duration = SnackbarDuration.Short
    )
    // Only an Undo tap restores; a dismiss or timeout keeps the delete.
    if (result == SnackbarResult.ActionPerformed) {
        scope.launch(Dispatchers.IO) {
            // A null snapshot ends the coroutine without writing. Otherwise the whole stored list
            // is replaced by the snapshot, and replaceAll's result is kept as `restored`.
            val restored = Repository.replaceAll(context, lastSnapshot.value ?: return@launch)
            launch(Dispatchers.Main) {
                // The restored result goes to undoRestoreTask on Main, along with the selection
                // and records states it may update.
                undoRestoreTask(restored, context, selected, scope, records)
            }
        }
    }
}
