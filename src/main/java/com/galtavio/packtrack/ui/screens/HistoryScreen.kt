package com.galtavio.packtrack.ui.screens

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
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.galtavio.packtrack.util.Carrier
import com.galtavio.packtrack.util.TrackingRecord
import kotlinx.coroutines.launch

@Composable
fun HistoryScreen(vm: PackageViewModel, requestScan: () -> Unit) {
    var records by remember { mutableStateOf<List<TrackingRecord>>(emptyList()) }
    // Until the view model's flow first emits, the list stays empty. Collection restarts if vm
    // changes.
    LaunchedEffect(vm) { vm.records.collect { records = it } }
    var query by remember { mutableStateOf("") }
    // Selection holds ids rather than records, so it still applies after the records list is
    // replaced by a new emission.
    var selected by remember { mutableStateOf<Set<String>>(emptySet()) }

    // Parse the free-text search into field rules, and gather fuzzy terms for near-miss matches.
    val parsed = remember(query) { HistorySearch.parse(query) }
    val fuzzyTerms = remember(query) { HistorySearch.fuzzyTerms(query) }

    val exact = remember(records, parsed) {
        records.filter { HistorySearch.exactMatch(it, parsed) }
    }
    // Only run the fuzzy pass when the query has fuzzy terms.
    val near = remember(records, fuzzyTerms, exact) {
        if (fuzzyTerms.isEmpty()) emptyList()
        else records.filter { r -> r !in exact && HistorySearch.isFuzzyHit(r, fuzzyTerms) }
    }

    // Filters and sort
    var carrierFilter by remember { mutableStateOf(Carrier.ALL) }
    var jobFilter by remember { mutableStateOf(JobFilter.ALL) }
    var sortOrder by remember { mutableStateOf(SortOrder.NEWEST_FIRST) }

    var carrierMenu by remember { mutableStateOf(false) }
    var jobMenu by remember { mutableStateOf(false) }
    var sortMenu by remember { mutableStateOf(false) }

    // The keys cover only the search results. The carrier, job and sort choices are state read
    // inside derivedStateOf, so changing any of them recomputes this list without needing a key of
    // its own.
    val displayRecords by remember(exact, near, query) {
        derivedStateOf {
            val filtered = (exact + near).filter { r ->
                val carrierOk = when (carrierFilter) {
                    Carrier.ALL     -> true
                    Carrier.AMAZON  -> Phone.isAmazon(r.phone)
                    Carrier.FEDEX   -> Phone.isFedex(r.phone)
                    Carrier.UPS     -> Phone.isUps(r.phone)
                    Carrier.USPS    -> Phone.isUsps(r.phone)
                    Carrier.ONTRAC  -> Phone.isOnTrac(r.phone)
                    // Generic means the phone matches none of the named carriers.
                    Carrier.GENERIC -> !Phone.isAmazon(r.phone) && !Phone.isFedex(r.phone) &&
                                        !Phone.isUps(r.phone) && !Phone.isUsps(r.phone) &&
                                        !Phone.isOnTrac(r.phone)
                }
                val jobOk = when (jobFilter) {
                    JobFilter.ALL     -> true
                    // OUT means not yet delivered. SUCCESS means delivered.
                    JobFilter.OUT     -> !r.delivered
                    JobFilter.SUCCESS -> r.delivered
                }
                carrierOk && jobOk
            }

            val sorted = when (sortOrder) {
                SortOrder.NEWEST_FIRST -> filtered.sortedByDescending { it.timestampMs }
                SortOrder.OLDEST_FIRST -> filtered.sortedBy { it.timestampMs }
                SortOrder.ETA_SOONEST  -> filtered.sortedBy { expectedArrivalMs(it) }
            }

            // With a query, exact matches come first and near matches follow, each group keeping
            // the chosen sort order. With a blank query the sorted list is used as is.
            if (query.isBlank()) sorted
            else {
                val nearIds = near.map { it.id }.toSet()
                val matched = sorted.filter { it.id !in nearIds }
                val nearMatched = sorted.filter { it.id in nearIds }
                matched + nearMatched
            }
        }
    }

    val selectedCount = selected.size
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()

    // The export runs in the composition's scope, so it is cancelled if this screen leaves
    // composition.
    fun shareCsv(list: List<TrackingRecord>) {
        scope.launch { CsvExport.share(ctx, list) }
    }

    Scaffold(
        bottomBar = {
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
                    placeholder = { Text("Search (studio, tracking#, etc.)") }
                )

                // Row 1: Share + Sort
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Button(
                        onClick = {
                            // Share the selection if there is one, otherwise everything shown
                            val list = if (selectedCount > 0) {
                                // The selection is resolved against all records, not just the
                                // shown ones, so selected records hidden by the current search or
                                // filters are still shared.
                                records.filter { selected.contains(it.id) }
                            } else {
                                // This is read at click time, so the share uses whatever search,
                                // filters and sort are active then.
                                displayRecords
                            }
                            shareCsv(list)
                        },
                        modifier = Modifier.weight(1f)
                    ) {
                        ShareLabel(selectedCount)
                    }

                    Spacer(Modifier.width(8.dp))

                    Box {
                        OutlinedButton(onClick = { sortMenu = true }) {
                            SortOrderLabel(sortOrder)
                        }
                        DropdownMenu(expanded = sortMenu, onDismissRequest = { sortMenu = false }) {
                            SortMenuContent(sortOrder) {
                                sortOrder = it
                                sortMenu = false
                            }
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
                            CarrierLabel(carrierFilter)
                        }
                        DropdownMenu(expanded = carrierMenu, onDismissRequest = { carrierMenu = false }) {
                            CarrierMenuContent(carrierFilter) {
                                carrierFilter = it
                                carrierMenu = false
                            }
                        }
                    }

                    Spacer(Modifier.width(8.dp))

                    Box(modifier = Modifier.weight(1f)) {
                        OutlinedButton(onClick = { jobMenu = true }, modifier = Modifier.fillMaxWidth()) {
                            JobLabel(jobFilter)
                        }
                        DropdownMenu(expanded = jobMenu, onDismissRequest = { jobMenu = false }) {
                            JobMenuContent(jobFilter) {
                                jobFilter = it
                                jobMenu = false
                            }
                        }
                    }
                }
            }
        }
    ) { pad ->
        Column(
            Modifier
                .fillMaxSize()
                .padding(pad)
        ) {
            LazyVerticalGrid(
                columns = GridCells.Adaptive(150.dp),
                contentPadding = PaddingValues(12.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
                modifier = Modifier
                    .weight(1f)
                    .padding(bottom = 96.dp)
            ) {
                // Records are keyed by id, so ids must be unique within the list or the grid
                // fails. The key also keeps each tile's state with its own record when the list is
                // re-sorted or filtered.
                items(displayRecords, key = { it.id }) { r ->
                    val isSel = selected.contains(r.id)
                    // A record with no entry in vm.broken counts as not broken.
                    val broken: Boolean = vm.broken[r.id] == true
                    HistoryTile(
                        rec = r,
                        selected = isSel,
                        broken = broken,
                        onLongPress = {
                            HapticsUtil.heavyClick(ctx)
                            val set = selected.toMutableSet()
                            if (set.contains(r.id)) set.remove(r.id) else set.add(r.id)
                            selected = set
                        },
                        onTap = {
                            if (selected.isNotEmpty()) {
                                val set = selected.toMutableSet()
                                if (set.contains(r.id)) set.remove(r.id) else set.add(r.id)
                                selected = set
                            } else {
                                // A tap opens the record only when nothing is selected. Otherwise
                                // it toggles selection just like a long press.
                                open(ctx, r)
                            }
                        },
                        onDoubleTap = {
                            HapticsUtil.strongBuzz(ctx)
                            vm.markBroken(r)
                        }
                    )
                }
            }
        }
    }
}
