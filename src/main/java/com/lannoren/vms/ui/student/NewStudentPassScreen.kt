/*
 * Renders the gate pass request form from NewStudentPassUiState and sends each chip tap, text edit
 * and submit to NewStudentPassViewModel. The screen shows, in priority order, the created pass
 * with its code and status, a spinner, a load error with retry, a notice that emergency info or a
 * hostel must be set first, or the form. Inside the form the state decides which optional fields
 * appear and supplies the category description, the return-time label and the approval route text.
 * Coming back from the emergency info form triggers a fresh requirements load on resume.
 */
package com.lannoren.vms.ui.student

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import com.lannoren.vms.R
import com.lannoren.vms.ui.components.VmsTopBar
import com.lannoren.vms.ui.gatepass.DateTimeField
import com.lannoren.vms.ui.grievance.GrievanceBanner

@Composable
fun NewStudentPassScreen(
    state: NewStudentPassUiState,
    viewModel: NewStudentPassViewModel,
    onNavigateToPasses: () -> Unit,
    onBack: () -> Unit,
    onEmergencyInfo: () -> Unit,
) {
    // Back from the emergency info form, the requirements are fetched again.
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) { if (state.requiresEmergencyInfo || state.requiresHostelSelection) viewModel.loadMeta() }
    Scaffold(topBar = { VmsTopBar("Request Gate Pass", onBack = onBack) }) { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).imePadding().padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // The branches are checked in order, so once createdPass is set the confirmation
            // replaces everything else, even if an error or loading flag is also present.
            val created = state.createdPass
            when {
                created != null -> {
                    Text(stringResource(R.string.gatepass_submitted_title), style = MaterialTheme.typography.titleLarge)
                    Text("${created.passCode} · ${created.statusLabel}")
                    created.pendingStageLabel?.let { Text(it) }
                    Button(onClick = onNavigateToPasses) { Text(stringResource(R.string.gatepass_done)) }
                }
                state.isLoading -> CircularProgressIndicator()
                state.error != null -> {
                    GrievanceBanner(state.error, true)
                    OutlinedButton(onClick = viewModel::loadMeta) { Text("Retry") }
                }
                // While emergency info or a hostel selection is missing, the form is replaced by a
                // notice whose action leads away through onEmergencyInfo. On return, the resume
                // effect reloads the requirements.
                state.requiresEmergencyInfo || state.requiresHostelSelection -> EmergencyInfoNotice("a gate pass", onEmergencyInfo)
                else -> {
                    Text(stringResource(R.string.gatepass_category_label), style = MaterialTheme.typography.labelLarge)
                    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Chips compare by value. selectedCategory holds the value of the chosen
                        // entry, and a tap sends that value rather than the label.
                        state.categories.forEach { FilterChip(state.selectedCategory == it.value, { viewModel.onCategorySelected(it.value) }, { Text(it.label) }) }
                    }
                    // This text appears below the chips only when the state has a description for
                    // the chosen category.
                    state.categoryDescription?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
                    Text(stringResource(R.string.gatepass_reason_type_label), style = MaterialTheme.typography.labelLarge)
                    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        state.reasonTypes.forEach { FilterChip(state.selectedReasonType == it.value, { viewModel.onReasonTypeSelected(it.value) }, { Text(it.label) }) }
                    }
                    OutlinedTextField(state.reasonDetail, viewModel::onReasonDetailChange, Modifier.fillMaxWidth(), label = { Text(stringResource(R.string.gatepass_reason_detail_label)) })
                    // The destination field and the two time fields are each shown only when their
                    // show flag in the state is set. A hidden field is left out of the layout
                    // altogether.
                    if (state.showDestination) {
                        OutlinedTextField(state.destination, viewModel::onDestinationChange, Modifier.fillMaxWidth(), label = { Text(stringResource(R.string.gatepass_destination_label)) }, singleLine = true)
                    }
                    if (state.showExpectedDeparture) DateTimeField("Expected departure (OUT) time", state.expectedDeparture, viewModel::onExpectedDepartureChange)
                    // Unlike the departure field, whose label is written inline, the return field
                    // takes its label from the state.
                    if (state.showExpectedReturn) DateTimeField(state.expectedReturnLabel, state.expectedReturn, viewModel::onExpectedReturnChange)
                    state.approvalRouteSentence?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
                    // formError and submitError are separate fields, so both messages can appear
                    // at once.
                    state.formError?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                    state.submitError?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                    // The button is disabled while isSubmitting is set, which stops a second
                    // request from starting during the first.
                    Button(onClick = viewModel::submit, enabled = !state.isSubmitting, modifier = Modifier.fillMaxWidth()) {
                        Text(stringResource(R.string.gatepass_submit_button))
                    }
                }
            }
        }
    }
}
