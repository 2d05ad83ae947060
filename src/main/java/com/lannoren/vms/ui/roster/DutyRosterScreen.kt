/*
 * Shows one day of the duty roster from DutyRosterUiState. Day navigation goes to
 * DutyRosterViewModel through previous, next and today controls that stay visible in every state.
 * The body then takes the first matching case in order: not permitted, loading, error, and
 * otherwise the roster itself. Each roster row is a card listing the location's three shifts and
 * its weekly off, each with its slot value in brackets and the staff assigned.
 * DutyRosterOnLeaveContent adds a further card when anyone is on leave.
 */
package com.lannoren.vms.ui.roster

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.lannoren.vms.R
import com.lannoren.vms.ui.components.VmsTopBar

/** The guards' duty roster one day at a time: each location's shifts with their posts and staff, then who is on leave. */
@Composable
fun DutyRosterScreen(uiState: DutyRosterUiState, viewModel: DutyRosterViewModel, onBack: () -> Unit) {
    Scaffold(topBar = { VmsTopBar(title = stringResource(R.string.profile_duty_roster), onBack = onBack) }) { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // The date row sits above the state switch, so the day can be changed while loading,
            // on error, or when access is not permitted.
            Row(verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = viewModel::goToPreviousDay) {
                    Icon(Icons.AutoMirrored.Filled.KeyboardArrowLeft, contentDescription = "Previous day")
                }
                // weight(1f) gives the label all the width between the arrows, which keeps the
                // arrows at the row's two edges.
                Text(uiState.dateLabel, Modifier.weight(1f), textAlign = TextAlign.Center, style = MaterialTheme.typography.titleMedium)
                IconButton(onClick = viewModel::goToNextDay) {
                    Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = "Next day")
                }
            }
            TextButton(onClick = viewModel::goToToday, modifier = Modifier.align(Alignment.CenterHorizontally)) { Text("Today") }
            when {
                // notPermitted is checked first, so it wins over isLoading and errorMessage when
                // several are set.
                uiState.notPermitted -> Text("The duty roster is for security administrators.")
                uiState.isLoading -> CircularProgressIndicator(Modifier.align(Alignment.CenterHorizontally))
                uiState.errorMessage != null -> Text(uiState.errorMessage, color = MaterialTheme.colorScheme.error)
                else -> {
                    // takeIf gives null unless readOnly is true, and listOfNotNull then drops it.
                    // For example, status "draft" with readOnly true reads "Draft · read only".
                    Text(
                        listOfNotNull(uiState.status.replaceFirstChar { it.uppercase() }, "read only".takeIf { uiState.readOnly }).joinToString(" · "),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    uiState.rows.forEach { row ->
                        Card(Modifier.fillMaxWidth()) {
                            Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                                Text(row.location.name, fontWeight = FontWeight.SemiBold)
                                // Shift slots come from the location's slots object. The
                                // weekly-off slots are read separately from weeklyOffSlots.
                                val slots = row.location.slots
                                // Each triple pairs a label with the location's slot value and the
                                // staff list this row assigns to it. The four lines are therefore
                                // drawn the same way.
                                listOf(
                                    Triple("Shift 1", slots.shift1, row.shift1),
                                    Triple("Shift 2", slots.shift2, row.shift2),
                                    Triple("Shift 3", slots.shift3, row.shift3),
                                    Triple("Weekly off", row.location.weeklyOffSlots, row.weeklyOff),
                                ).forEach { (label, posts, staff) ->
                                    Text("$label ($posts): ${staff.joinToString { it.name }.ifEmpty { "—" }}", style = MaterialTheme.typography.bodyMedium)
                                }
                            }
                        }
                    }
                    // The heading and card appear only when the list is non-empty, so an empty
                    // list draws nothing here.
                    if (uiState.onLeave.isNotEmpty()) {
                        Text("On leave", fontWeight = FontWeight.SemiBold)
                        Card(Modifier.fillMaxWidth()) { DutyRosterOnLeaveContent(uiState) }
                    }
                }
            }
        }
    }
}

/** Lists the staff on leave for the day, with the leave type when one is known. */
@Composable
private fun DutyRosterOnLeaveContent(uiState: DutyRosterUiState) {
    Column(
        modifier = Modifier.padding(14.dp),
    ) {
        // An empty onLeave list leaves just the padded column; rows keep the list's order.
        for (entry in uiState.onLeave) {
            Row(
                modifier =
                    Modifier.fillMaxWidth().padding(vertical = 4.dp),
            ) {
                // Weight 1f gives the name all remaining width, pushing any type label to the
                // row's end.
                Text(
                    text = entry.staff.name,
                    modifier =
                        Modifier.weight(1f),
                    style = MaterialTheme.typography.bodyMedium,
                )
                // A null typeLabel adds no second Text, so the name spans the row.
                entry.typeLabel?.let { type ->
                    Text(
                        text = type,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
            }
        }
    }
}
