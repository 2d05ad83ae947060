/*
 * Renders a grievance inbox from a GrievanceInboxUiState snapshot and hands user actions to
 * GrievanceInboxViewModel instead of changing that state itself. The list screen shows a search
 * field, status filter chips, message and error banners, and a pull-to-refresh list; tapping a
 * card calls viewModel.open with that grievance. Whenever uiState.selected is non-null, an action
 * sheet is drawn over the screen with details, history and the forward, comment or status actions.
 * The sheet keeps only its draft note and student-visibility switch locally; each action goes back
 * through the view model, and dismissing reports open(null).
 */
package com.lannoren.vms.ui.grievance

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.lannoren.vms.ui.components.VmsTopBar
import com.lannoren.vms.util.formatIsoDateTimeAlwaysDated

/**
 * Draws only what uiState holds; every change the user asks for, apart from the sheet's local
 * draft, goes to a viewModel call, and the next uiState shows the result.
 */
@Composable
fun GrievanceInboxScreen(
    uiState: GrievanceInboxUiState,
    viewModel: GrievanceInboxViewModel,
    onAccountClick: () -> Unit,
    onMenuClick: (() -> Unit)? = null,
    modifier: Modifier = Modifier,
) {
    Scaffold(
        modifier = modifier,
        topBar = {
            VmsTopBar(
                title = "Grievances",
                onMenuClick = onMenuClick,
                onAccountClick = onAccountClick,
            )
        },
    ) { padding ->
        Column(modifier = Modifier.fillMaxSize().padding(padding)) {
            // Each keystroke goes to onSearchChange and the keyboard's search key goes to
            // onSearchSubmit. Any difference between live filtering and an explicit submit is
            // decided in the view model.
            OutlinedTextField(
                value = uiState.search,
                onValueChange = viewModel::onSearchChange,
                placeholder = { Text("Search reference, title, student") },
                singleLine = true,
                leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                keyboardActions = KeyboardActions(onSearch = { viewModel.onSearchSubmit() }),
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
            )

            // horizontalScroll lets the chip row grow wider than the screen instead of wrapping or
            // clipping.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .horizontalScroll(rememberScrollState())
                    .padding(horizontal = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // A chip is selected when its value equals uiState.statusFilter. Clicking sends
                // that value even if the chip is already selected, so whether a second tap clears
                // the filter is up to onStatusFilterChange.
                GRIEVANCE_STATUS_FILTERS.forEach { f ->
                    FilterChip(
                        selected = uiState.statusFilter == f.value,
                        onClick = { viewModel.onStatusFilterChange(f.value) },
                        label = { Text(f.label) },
                    )
                }
            }

            // The info message and the error message are separate fields, so both banners can
            // appear at once, info above error.
            uiState.message?.let {
                GrievanceBanner(text = it, isError = false)
            }
            uiState.errorMessage?.let {
                GrievanceBanner(text = it, isError = true)
            }

            // weight(1f) gives the list all the height left under the search, chips and banners.
            // The refresh indicator follows uiState.isLoading, and pulling calls load.
            PullToRefreshBox(
                isRefreshing = uiState.isLoading,
                onRefresh = viewModel::load,
                modifier = Modifier.weight(1f).fillMaxWidth(),
            ) {
                // The order of these branches matters. A full-screen spinner appears only when
                // loading with nothing loaded yet; a reload over existing items keeps the list
                // visible under the pull indicator. The empty text shows only when not loading.
                when {
                    uiState.isLoading && uiState.grievances.isEmpty() ->
                        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                            CircularProgressIndicator()
                        }

                    uiState.grievances.isEmpty() ->
                        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                            Text("No grievances found.", color = MaterialTheme.colorScheme.onSurfaceVariant)
                        }

                    else ->
                        LazyColumn(
                            modifier = Modifier.fillMaxSize(),
                            contentPadding = PaddingValues(vertical = 4.dp),
                        ) {
                            // Items are keyed by id, so each row keeps its identity when the list
                            // reloads or reorders. LazyColumn throws if two grievances share an
                            // id.
                            items(uiState.grievances, key = { it.id }) { g ->
                                GrievanceCard(g, onOpen = { viewModel.open(g) })
                            }
                        }
                }
            }
        }
    }

    // The sheet sits outside the Scaffold and is driven purely by uiState.selected, so opening and
    // closing it is a state change in the view model.
    if (uiState.selected != null) {
        GrievanceActionSheet(uiState, viewModel)
    }
}

/**
 * Bottom sheet with the selected grievance's details and history, plus the
 * forward, comment and status actions available to the current user.
 */
@Composable
private fun GrievanceActionSheet(
    uiState: GrievanceInboxUiState,
    viewModel: GrievanceInboxViewModel,
) {
    // Binding to a local val lets the rest of the sheet read a non-null grievance. If the
    // selection is already null, nothing is drawn.
    val grievance = uiState.selected ?: return
    // Draft text and visibility reset whenever another grievance is opened.
    var note by remember(grievance.id) { mutableStateOf("") }
    var visibleToStudent by remember(grievance.id) { mutableStateOf(true) }

    // Swiping down or tapping outside reports open(null). The sheet leaves the screen only once
    // uiState.selected becomes null.
    ModalBottomSheet(onDismissRequest = { viewModel.open(null) }) {
        // imePadding is applied inside the scrolling column, so the note field can be scrolled
        // above the on-screen keyboard.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(start = 20.dp, end = 20.dp, bottom = 32.dp)
                .imePadding(),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    grievance.title,
                    modifier = Modifier.weight(1f),
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.titleMedium,
                )
                GrievanceStatusBadge(grievance.status, grievance.statusLabel)
            }
            Spacer(Modifier.height(12.dp))
            GrievanceDetailRow("Reference", grievance.issueCode)
            GrievanceDetailRow("From", grievance.reporter)
            GrievanceDetailRow("Hostel", grievance.hostel)
            GrievanceDetailRow("Category", grievance.category)
            GrievanceDetailRow("Raised", formatIsoDateTimeAlwaysDated(grievance.createdAt))
            GrievanceDetailRow("With", grievance.assignedTo)
            // Only this notice is shown for anonymous grievances; the From row above is still
            // filled from grievance.reporter.
            if (grievance.isAnonymous) {
                GrievanceDetailRow(
                    "Anonymous",
                    "The student's name is withheld. An administrator can reveal it on the website, and that is recorded.",
                )
            }
            Spacer(Modifier.height(10.dp))
            Text("Reported", style = MaterialTheme.typography.labelMedium)
            Text(grievance.description, style = MaterialTheme.typography.bodyMedium)

            // Only image attachments are previewed inline.
            val url = grievance.attachmentUrl?.takeIf { grievance.attachmentIsImage }
            url?.let {
                Spacer(Modifier.height(12.dp))
                // The height is fixed at 200dp, and no placeholder or error image is set, so the
                // area stays blank until the image loads.
                AsyncImage(
                    model = it,
                    contentDescription = "Photo attached to this grievance",
                    modifier = Modifier.fillMaxWidth().height(200.dp),
                )
            }

            Spacer(Modifier.height(16.dp))
            HorizontalDivider()
            Spacer(Modifier.height(16.dp))

            // While detail loads, the history, the note field and every action button are replaced
            // by one small spinner. Nothing can be sent until history, owners and statuses for
            // this grievance have arrived.
            if (uiState.isLoadingDetail) {
                CircularProgressIndicator(Modifier.size(24.dp))
            } else {
                Text("History", style = MaterialTheme.typography.labelMedium)
                Spacer(Modifier.height(8.dp))
                GrievanceTimeline(uiState.history)
                Spacer(Modifier.height(20.dp))

                // One draft serves every action below: forward, comment and status moves all read
                // this same note.
                OutlinedTextField(
                    value = note,
                    onValueChange = { note = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = {
                        Text(if (uiState.canForward) "Note for the category owners" else "Comment for the timeline")
                    },
                    minLines = 3,
                )

                // canForward picks one of two exclusive modes. In the first the user forwards to
                // the category owners with a required note; in the second the user adds a comment
                // with a visibility switch. The sheet never offers both.
                if (uiState.canForward) {
                    Text(
                        if (uiState.owners.isEmpty()) {
                            "This category has no owner yet \u2014 ask an administrator to assign one."
                        } else {
                            "Forwards to ${uiState.ownerNames}, who will be emailed."
                        },
                        modifier = Modifier.padding(top = 6.dp),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                    Spacer(Modifier.height(8.dp))
                    // Enabled only when no action is running, the note has non-whitespace text and
                    // at least one owner exists. For example, a note of "   " or an empty owners
                    // list keeps it disabled. The draft is cleared right after the call, without
                    // waiting for its outcome.
                    Button(
                        onClick = {
                            viewModel.forward(note)
                            note = ""
                        },
                        modifier = Modifier.fillMaxWidth(),
                        enabled = !uiState.isActing && note.isNotBlank() && uiState.owners.isNotEmpty(),
                    ) {
                        Text("Forward to category owners")
                    }
                } else {
                    Row(
                        modifier = Modifier.padding(top = 8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Column(Modifier.weight(1f)) {
                            Text("Show this comment to the student", style = MaterialTheme.typography.bodyMedium)
                            Text(
                                "Turn off to keep it between staff.",
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.bodySmall,
                            )
                        }
                        // The switch value goes to comment as its second argument. It starts on
                        // for each newly opened grievance.
                        Switch(checked = visibleToStudent, onCheckedChange = { visibleToStudent = it })
                    }
                    Spacer(Modifier.height(8.dp))
                    // Same gating as forwarding, minus the owner check: not acting and a non-blank
                    // note.
                    Button(
                        onClick = {
                            viewModel.comment(note, visibleToStudent)
                            note = ""
                        },
                        modifier = Modifier.fillMaxWidth(),
                        enabled = !uiState.isActing && note.isNotBlank(),
                    ) {
                        Text("Add comment")
                    }
                }

                // With no statuses the whole Move to section, header included, is left out.
                if (uiState.statuses.isNotEmpty()) {
                    Spacer(Modifier.height(20.dp))
                    Text("Move to", style = MaterialTheme.typography.labelMedium)
                    Spacer(Modifier.height(6.dp))
                    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        // The grievance's current status is filtered out, so each button moves it
                        // somewhere new. If statuses holds only the current one, the header
                        // appears with no buttons under it.
                        uiState.statuses.filter { it.value != grievance.status }.forEach { status ->
                            OutlinedButton(
                                onClick = {
                                    viewModel.updateStatus(status.value, note.ifBlank { null })
                                    note = ""
                                },
                                modifier = Modifier.fillMaxWidth(),
                                enabled = !uiState.isActing,
                            ) {
                                Text(status.label)
                            }
                        }
                    }
                }
            }

            // detailError is shown at the foot of the sheet whether detail is loading or loaded,
            // so an error from an action appears below the buttons.
            uiState.detailError?.let {
                GrievanceBanner(text = it, isError = true)
            }
            Spacer(Modifier.height(16.dp))
        }
    }
}
