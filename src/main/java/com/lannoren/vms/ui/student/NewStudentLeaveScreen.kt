/*
 * Renders the student leave application as one screen driven entirely by NewStudentLeaveUiState,
 * with every edit and tap forwarded to NewStudentLeaveViewModel, which owns and updates that
 * state. The body shows one of five views: the submitted result, a spinner, a load error with
 * retry, a notice that emergency info or a hostel is still needed, or the form itself. Returning
 * from the emergency info form reloads the requirements on resume.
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
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import com.lannoren.vms.ui.components.VmsTopBar
import com.lannoren.vms.ui.gatepass.DateTimeField
import com.lannoren.vms.ui.grievance.GrievanceBanner

@Composable
fun NewStudentLeaveScreen(
    state: NewStudentLeaveUiState,
    vm: NewStudentLeaveViewModel,
    onSaved: () -> Unit,
    onBack: () -> Unit,
    onEmergency: () -> Unit,
) {
    // Back from the emergency info form, the requirements are fetched again.
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) { if (state.requiresEmergencyInfo || state.requiresHostelSelection) vm.loadMeta() }
    Scaffold(topBar = { VmsTopBar("Apply for Leave", onBack = onBack) }) { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).imePadding().padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // The when branches are tested top to bottom, so a submitted application wins over any
            // loading or error flag, and the form appears only when none of the earlier cases
            // apply.
            val created = state.created
            when {
                created != null -> {
                    Text("Leave application submitted", style = MaterialTheme.typography.titleLarge)
                    Text("${created.leaveCode} · ${created.statusLabel}")
                    created.pendingStageLabel?.let { Text(it) }
                    Button(onClick = onSaved) { Text("Done") }
                }
                state.isInitialLoading -> CircularProgressIndicator()
                state.error != null -> {
                    GrievanceBanner(state.error, true)
                    // Retry calls the same loadMeta that the resume effect uses, so it repeats the
                    // initial requirements load.
                    OutlinedButton(onClick = vm::loadMeta) { Text("Retry") }
                }
                state.requiresEmergencyInfo || state.requiresHostelSelection -> EmergencyInfoNotice("leave", onEmergency)
                else -> {
                    Text("Type of leave", style = MaterialTheme.typography.labelLarge)
                    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // A chip is selected when its value equals state.leaveType, and a tap
                        // sends that value rather than the label to the view model.
                        state.leaveTypes.forEach { FilterChip(state.leaveType == it.value, { vm.onLeaveTypeSelected(it.value) }, { Text(it.label) }) }
                    }
                    // The picker works in date-times while the state holds dates. A stored day is
                    // shown as that day at 00:00, and the picked value is cut back to its date, so
                    // any time part is dropped.
                    DateTimeField("First day", state.startDate?.atStartOfDay(), { vm.onStartDateChange(it.toLocalDate()) }, withTime = false)
                    DateTimeField("Last day", state.endDate?.atStartOfDay(), { vm.onEndDateChange(it.toLocalDate()) }, withTime = false)
                    // days stays null until the state has a count. A count of 1 reads "1 day", and
                    // any other count, such as 3, reads "3 days".
                    state.days?.let { Text(if (it == 1) "1 day" else "$it days", style = MaterialTheme.typography.bodySmall) }
                    OutlinedTextField(state.destinationAddress, vm::onDestinationChange, Modifier.fillMaxWidth(), label = { Text("Where you will stay") })
                    OutlinedTextField(state.purposeDescription, vm::onPurposeChange, Modifier.fillMaxWidth(), label = { Text("Reason for leave") }, minLines = 3)
                    state.approvalRouteSentence?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
                    // validationError and submitError are separate fields, so both can show at the
                    // same time.
                    state.validationError?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                    state.submitError?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                    // The button is disabled while isSubmitting is set, so a second tap cannot
                    // start another submit during the first.
                    Button(onClick = vm::submit, enabled = !state.isSubmitting, modifier = Modifier.fillMaxWidth()) { Text("Apply") }
                }
            }
        }
    }
}
