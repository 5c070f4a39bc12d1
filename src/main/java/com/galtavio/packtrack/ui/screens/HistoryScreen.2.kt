package com.galtavio.packtrack.ui.screens

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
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
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.galtavio.packtrack.ui.screens.components.EditDialog
import com.galtavio.packtrack.util.Carrier
import com.galtavio.packtrack.util.Repository
import com.galtavio.packtrack.util.TrackingRecord
import com.galtavio.packtrack.util.detectCarrier
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@Composable
fun HistoryScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var records by remember { mutableStateOf(listOf<TrackingRecord>()) }
    var editing by remember { mutableStateOf<TrackingRecord?>(null) }
    var deleting by remember { mutableStateOf<TrackingRecord?>(null) }
    var selected by remember { mutableStateOf(setOf<String>()) }
    // Counts every selected id, including ones hidden by filters.
    val selectedCount = selected.size
    var query by remember { mutableStateOf("") }
    var jobFilter by remember { mutableStateOf(JobFilter.All) }
    var carrierFilter by remember { mutableStateOf<Carrier?>(null) }
    var sortOrder by remember { mutableStateOf(SortOrder.Newest) }
    var sortMenu by remember { mutableStateOf(false) }
    var carrierMenu by remember { mutableStateOf(false) }
    var jobMenu by remember { mutableStateOf(false) }
    // Holds the in-memory list taken just before the latest deletion. A second deletion overwrites
    // it, so undo restores only the state before the most recent delete.
    var lastSnapshot by remember { mutableStateOf(listOf<TrackingRecord>()) }
    val snackbarHostState = remember { SnackbarHostState() }

    fun refresh() {
        scope.launch(Dispatchers.IO) {
            val list = Repository.loadRecords(context)
            // Compose state is written on Main after the IO load finishes.
            launch(Dispatchers.Main) { records = list }
        }
    }

    fun shareCsv(chosen: List<TrackingRecord>) {
        scope.launch(Dispatchers.IO) {
            val uri = Repository.exportCsvToCache(context, chosen)
            launch(Dispatchers.Main) { shareFile(uri, context) }
        }
    }

    // Offers an undo action; on undo the list saved before the deletion is written back.
    suspend fun showUndoAndMaybeRestore(message: String) {
        val result = snackbarHostState.showSnackbar(
            message = message,
            actionLabel = "Undo",
            withDismissAction = true,
            duration = SnackbarDuration.Short
        )
        if (result == SnackbarResult.ActionPerformed) {
            scope.launch(Dispatchers.IO) {
                val restored = Repository.replaceAll(context, lastSnapshot)
                launch(Dispatchers.Main) {
                    // Selection is cleared and the list reloaded only when replaceAll reports
                    // success.
                    if (restored) {
                        selected = emptySet()
                        refresh()
                    }
                }
            }
        }
    }

    // Keyed on Unit, so the initial load runs once per entry into composition.
    LaunchedEffect(Unit) { refresh() }

    val displayRecords by derivedStateOf {
        val q = query.trim()
        records
            .filter { r ->
                val carrier = detectCarrier(r.trackingNumber)
                // A blank query matches everything. Matching ignores case, and a null jobNumber
                // never matches the text.
                val text = q.isBlank() ||
                    r.trackingNumber.contains(q, true) ||
                    (r.jobNumber?.contains(q, true) == true)
                val job = when (jobFilter) {
                    JobFilter.All -> true
                    // A blank jobNumber counts the same as a missing one.
                    JobFilter.WithJob -> !r.jobNumber.isNullOrBlank()
                    JobFilter.WithoutJob -> r.jobNumber.isNullOrBlank()
                }
                // A null carrierFilter means any carrier.
                val carFilter = carrierFilter == null || carrier == carrierFilter
                text && job && carFilter
            }
            .let { items ->
                when (sortOrder) {
                    SortOrder.Newest -> items.sortedByDescending { it.date }
                    SortOrder.Oldest -> items.sortedBy { it.date }
                    SortOrder.Carrier -> {
                        val order = listOf(
                            Carrier.USPS, Carrier.UPS, Carrier.FedEx, Carrier.DHL, Carrier.Unknown
                        )
                        val index = order.withIndex().associate { it.value to it.index }
                        // Ranks by position in order, so USPS is 0 and Unknown is 4. Ties are
                        // ordered newest first. A carrier absent from order maps to null, which
                        // compareBy places before index 0.
                        items.sortedWith(compareBy<TrackingRecord> { index[detectCarrier(it.trackingNumber)] }
                            .thenByDescending { it.date })
                    }
                }
            }
    }

    // selected can keep ids that the current filters hide. Only the visible ones are counted here,
    // so allSelected reflects the rows on screen.
    val selectedVisibleCount by derivedStateOf { displayRecords.count { selected.contains(it.id) } }
    // Stays false for an empty visible list, so the toggle never reports "all selected" when there
    // are no rows.
    val allSelected by derivedStateOf {
        displayRecords.isNotEmpty() && selectedVisibleCount == displayRecords.size
    }

    Scaffold(
        topBar = {
            historyTopBar(
                selectedCount = selectedCount,
                onBack = onBack,
                allSelected = allSelected,
                onToggleAll = {
                    selected = if (allSelected) emptySet() else displayRecords.map { it.id }.toSet()
                },
                onDeleteSelected = {
                    val ids = selected
                    lastSnapshot = records
                    scope.launch(Dispatchers.IO) {
                        // Reloads from storage instead of using records, so the delete applies to
                        // what is stored now. The ids were captured before the launch, so changing
                        // the selection afterwards does not change what is removed.
                        val remaining = Repository.loadRecords(context).filterNot { ids.contains(it.id) }
                        Repository.replaceAll(context, remaining)
                        launch(Dispatchers.Main) {
                            selected = emptySet()
                            records = remaining
                            // Launched separately because showSnackbar suspends until the snackbar
                            // closes. Awaiting it here would hold this block open.
                            scope.launch { showUndoAndMaybeRestore("Deleted ${ids.size} items") }
                        }
                    }
                }
            )
        },
        bottomBar = {
            if (records.isNotEmpty()) {
                Surface(color = MaterialTheme.colorScheme.surface) {
                    // Only shown while records is non-empty, so a filter with no matches still
                    // leaves the query field available. Share exports only the selected records
                    // that pass the current filters.
                    historyBottomBar(
                        query = query,
                        onQueryChange = { query = it },
                        selectedCount = selectedCount,
                        totalCount = records.size,
                        sortMenu = sortMenu,
                        onSortMenuChange = { sortMenu = it },
                        sortOrder = sortOrder,
                        onSortOrderChange = { sortOrder = it },
                        carrierMenu = carrierMenu,
                        onCarrierMenuChange = { carrierMenu = it },
                        carrierFilter = carrierFilter,
                        onCarrierFilterChange = { carrierFilter = it },
                        jobMenu = jobMenu,
                        onJobMenuChange = { jobMenu = it },
                        jobFilter = jobFilter,
                        onJobFilterChange = { jobFilter = it },
                        onShare = { shareCsv(displayRecords.filter { selected.contains(it.id) }) }
                    )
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
            historyContent(
                displayRecords = displayRecords,
                records = records,
                selected = selected,
                onSelectedChange = { selected = it },
                onEdit = { editing = it },
                onDelete = { deleting = it }
            )
        }
    }

    editing?.let { item ->
        EditDialog(
            trackingNumber = item.trackingNumber,
            jobNumber = item.jobNumber ?: "",
            description = item.description ?: "",
            onConfirm = { newTracking, newDesc, newJob ->
                val newTrack = newTracking.ifBlank { item.trackingNumber }
                val newDesc = newDesc.ifBlank { null }
                val newJob = newJob.ifBlank { null }
                val updated = item.copy(
                    trackingNumber = newTrack,
                    description = newDesc,
                    jobNumber = newJob
                )
                scope.launch(Dispatchers.IO) {
                    val list = Repository.loadRecords(context).toMutableList()
                    val idx = list.indexOfFirst { it.id == updated.id }
                    // If the record vanished from storage meanwhile, nothing is written, but the
                    // dialog still closes and the list reloads.
                    if (idx != -1) {
                        list[idx] = updated
                        Repository.replaceAll(context, list)
                    }
                    launch(Dispatchers.Main) {
                        editing = null
                        refresh()
                    }
                }
            },
            onDismiss = { editing = null }
        )
    }

    deleting?.let { item ->
        AlertDialog(
            onDismissRequest = { deleting = null },
            confirmButton = {
                TextButton(onClick = {
                    lastSnapshot = records
                    scope.launch(Dispatchers.IO) {
                        // Works from the stored list, so edits saved since the last refresh are
                        // kept.
                        val latest = Repository.loadRecords(context)
                        val updated = latest.filterNot { it.id == item.id }
                        Repository.replaceAll(context, updated)
                        launch(Dispatchers.Main) {
                            deleting = null
                            // The removed id is also dropped from the selection so selected never
                            // holds an id that no longer exists.
                            selected = selected - item.id
                            records = updated
                            scope.launch { showUndoAndMaybeRestore("Deleted 1 item") }
                        }
                    }
                }) { }
            },
            dismissButton = {
                Button(onClick = { deleting = null }) { }
            },
            title = { },
            text = { Text(item.trackingNumber) }
        )
    }
}
