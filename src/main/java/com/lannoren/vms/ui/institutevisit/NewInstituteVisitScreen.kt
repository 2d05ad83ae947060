/*
 * Renders the campus-visit request flow from one state object, choosing a single body in priority
 * order. The order is the meta-loading spinner, the submitted receipt, the feature-disabled
 * notice, the not-eligible notice, and the form. The form sends every edit to the view model and
 * redraws from state, so the screen keeps no state of its own. Departure and return times are held
 * as LocalTime and always shown combined with state.visitDate. Only the departure picker can
 * change that date.
 */
package com.lannoren.vms.ui.institutevisit

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.lannoren.vms.R
import com.lannoren.vms.ui.components.DetailLine
import com.lannoren.vms.ui.components.VmsTopBar
import com.lannoren.vms.ui.gatepass.DateTimeField

/** The request form for a visit to another campus, and its receipt once submitted. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun NewInstituteVisitScreen(
    state: NewInstituteVisitUiState,
    viewModel: NewInstituteVisitViewModel,
    onDone: () -> Unit,
    onBack: () -> Unit,
) {
    Scaffold(topBar = { VmsTopBar(title = stringResource(R.string.campus_visit_title), onBack = onBack) }) { padding ->
        Column(Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp)) {
            // Copying createdVisit into a local lets the branch below use it as non-null without a
            // further check.
            val created = state.createdVisit
            // A metadata error is shown above whichever branch follows, including the form.
            state.metaError?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            when {
                state.isLoadingMeta -> CircularProgressIndicator()
                // The receipt is checked before the disabled and eligibility flags, so a created
                // visit keeps its receipt showing even if those flags change.
                created != null -> {
                    Text(stringResource(R.string.campus_visit_submitted_title), style = MaterialTheme.typography.titleMedium)
                    Text("${stringResource(R.string.campus_visit_code_label)}: ${created.visitCode} · ${created.statusLabel}")
                    Text(stringResource(R.string.campus_visit_awaiting_approval))
                    Button(onClick = onDone) { Text(stringResource(R.string.gatepass_done)) }
                }
                state.featureDisabled -> Text(stringResource(R.string.campus_visit_feature_disabled))
                state.notEligible -> Text(stringResource(R.string.campus_visit_not_eligible))
                else -> {
                    Text(stringResource(R.string.campus_visit_explainer))
                    DetailLine(stringResource(R.string.campus_visit_your_campus), state.homeInstituteName)
                    Text(stringResource(R.string.gatepass_reason_type_label), style = MaterialTheme.typography.labelLarge)
                    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        state.reasonTypes.forEach { type ->
                            FilterChip(
                                selected = state.selectedReasonType == type.value,
                                onClick = { viewModel.onReasonTypeSelected(type.value) },
                                label = { Text(type.label) },
                            )
                        }
                    }
                    Text(stringResource(R.string.campus_visit_where_label), style = MaterialTheme.typography.labelLarge)
                    Text(stringResource(R.string.campus_visit_where_hint), style = MaterialTheme.typography.bodySmall)
                    // all() is true for an empty list too, so this message also appears when no
                    // campus groups are returned at all.
                    if (state.institutesByCampus.all { it.institutes.isEmpty() }) Text(stringResource(R.string.campus_visit_no_other_campuses))
                    state.institutesByCampus.forEach { campus ->
                        Text(campus.campusName, style = MaterialTheme.typography.labelMedium)
                        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            campus.institutes.forEach { institute ->
                                FilterChip(
                                    selected = state.selectedInstitute?.id == institute.id,
                                    onClick = { viewModel.onInstituteSelected(institute) },
                                    label = { Text(institute.name) },
                                )
                            }
                        }
                    }
                    OutlinedTextField(
                        value = state.purpose,
                        onValueChange = viewModel::onPurposeChange,
                        label = { Text(stringResource(R.string.campus_visit_purpose_label)) },
                        placeholder = { Text(stringResource(R.string.campus_visit_purpose_placeholder)) },
                        modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
                    )
                    // LocalDate.toString prints the ISO form, for example 2000-01-31, rather than
                    // the picker's display format.
                    DetailLine(stringResource(R.string.campus_visit_date_label), state.visitDate.toString())
                    DateTimeField(
                        label = stringResource(R.string.campus_visit_leave_time_label),
                        value = state.expectedDepartureTime?.let(state.visitDate::atTime),
                        onChange = {
                            viewModel.onVisitDateChange(it.toLocalDate())
                            viewModel.onExpectedDepartureTimeChange(it.toLocalTime())
                        },
                    )
                    // Only the time part of the return pick is kept. The return is always read
                    // against visitDate, whatever day the picker showed.
                    DateTimeField(
                        label = stringResource(R.string.campus_visit_return_time_label),
                        value = state.expectedReturnTime?.let(state.visitDate::atTime),
                        onChange = { viewModel.onExpectedReturnTimeChange(it.toLocalTime()) },
                    )
                    Text(stringResource(R.string.campus_visit_times_note), style = MaterialTheme.typography.bodySmall)
                    (state.validationError ?: state.submitError)?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                    // The button is disabled while isSubmitting is true, so a second submit cannot
                    // start until the first one finishes.
                    Button(onClick = viewModel::submit, enabled = !state.isSubmitting, modifier = Modifier.fillMaxWidth().padding(top = 8.dp)) {
                        Text(stringResource(R.string.campus_visit_submit_button))
                    }
                }
            }
        }
    }
}
