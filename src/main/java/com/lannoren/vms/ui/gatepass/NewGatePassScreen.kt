/*
 * Renders the form for creating a new gate pass from a NewGatePassUiState and sends each user
 * action to NewGatePassViewModel. The screen checks four states in a fixed order: a created pass
 * shows a success view, then a not-permitted message, then a loading spinner while metadata loads,
 * and otherwise the form itself. Every field shows the value held in uiState and passes edits to a
 * view model method, so what is shown changes only when a new uiState is passed in. The
 * institute-visit chip is the one action that leaves this screen, through a callback from the
 * caller.
 */
package com.lannoren.vms.ui.gatepass

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AssistChip
import androidx.compose.material3.AssistChipDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.lannoren.vms.R
import com.lannoren.vms.data.api.dto.GatePassCategory
import com.lannoren.vms.data.api.dto.ValueLabelDto
import com.lannoren.vms.ui.components.VmsTopBar

/**
 * Rounded shape used here only by the submit button.
 */
private val SectionRadius = RoundedCornerShape(18.dp)

/**
 * modifier is applied to the outermost container of whichever branch renders: the success Box, the
 * not-permitted Box, or the Scaffold. onRequestInstituteVisit defaults to a no-op, so without it
 * the institute-visit chip does nothing.
 */
@OptIn(ExperimentalLayoutApi::class, ExperimentalMaterial3Api::class)
@Composable
fun NewGatePassScreen(
    uiState: NewGatePassUiState,
    viewModel: NewGatePassViewModel,
    onDone: () -> Unit,
    onBack: () -> Unit,
    onRequestInstituteVisit: () -> Unit = {},
    modifier: Modifier = Modifier
) {
    // Checked first, so a created pass wins over notPermitted and loading. The early return skips
    // the Scaffold, so this view has no top bar or back button and the user can only leave through
    // onDone.
    if (uiState.createdPass != null) {
        Box(modifier = modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text(stringResource(R.string.gatepass_submitted_title), style = MaterialTheme.typography.titleMedium)
                Spacer(Modifier.height(8.dp))
                // Shows the pass code and status joined by a middle dot, in the form "<label>:
                // <passCode> · <statusLabel>".
                Text("${stringResource(R.string.gatepass_pass_code_label)}: ${uiState.createdPass.passCode} · ${uiState.createdPass.statusLabel}", color = MaterialTheme.colorScheme.onSurfaceVariant)
                Spacer(Modifier.height(16.dp))
                Button(onClick = onDone) { Text(stringResource(R.string.gatepass_done)) }
            }
        }
        return
    }

    // Reached only when createdPass is null. The form is never shown to users who are not
    // permitted.
    if (uiState.notPermitted) {
        Box(modifier = modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Text(stringResource(R.string.gatepass_not_permitted), modifier = Modifier.padding(24.dp), textAlign = TextAlign.Center)
        }
        return
    }

    Scaffold(
        modifier = modifier,
        topBar = { VmsTopBar(title = stringResource(R.string.gatepass_new_title), onBack = onBack) }
    ) { innerPadding ->
        if (uiState.isLoadingMeta) {
            Box(Modifier.fillMaxSize().padding(innerPadding), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
            // Leaves only the Scaffold content lambda, so the top bar and its back action stay
            // usable while metadata loads.
            return@Scaffold
        }

        // Order matters here. innerPadding keeps the form clear of the top bar. imePadding after
        // verticalScroll makes room for the keyboard so the lower fields can still scroll into
        // view. The last 16dp padding sits inside the scrolling content and scrolls with it.
        Column(
            modifier =
                Modifier
                    .fillMaxSize()
                    .padding(innerPadding)
                    .verticalScroll(rememberScrollState())
                    .imePadding()
                    .padding(16.dp)
        ) {
            // A metadata error does not block the form. It appears above the fields while
            // categories and reason types may be empty.
            if (uiState.metaError != null) {
                Text(uiState.metaError, modifier = Modifier.padding(bottom = 8.dp), color = MaterialTheme.colorScheme.error)
            }

            Text(stringResource(R.string.gatepass_category_label), style = MaterialTheme.typography.labelLarge)
            // The institute-visit entry is a pseudo-category added after the real ones. takeIf
            // yields null when canRequestInstituteVisit is false, and listOfNotNull then drops it.
            // Its empty label is never shown because the when below maps its value to a string
            // resource.
            FlowRow(
                modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                (uiState.categories + listOfNotNull(ValueLabelDto("request_institute_visit", "").takeIf { uiState.canRequestInstituteVisit })).forEach { category ->
                    val label = when (category.value) {
                        "exit_general" -> stringResource(R.string.gatepass_category_exit_general)
                        "exit_visitor" -> stringResource(R.string.gatepass_category_exit_visitor)
                        "exit_medical" -> stringResource(R.string.gatepass_category_exit_medical)
                        // LATE_IN is matched through the shared constant. Any value not listed
                        // falls back to the label from the server.
                        GatePassCategory.LATE_IN -> stringResource(R.string.gatepass_category_late_in)
                        "request_institute_visit" -> stringResource(R.string.gatepass_request_institute_visit)
                        else -> category.label
                    }
                    // A chip is selected only when its value equals selectedCategory.
                    FilterChip(
                        selected = uiState.selectedCategory == category.value,
                        onClick = {
                            if (category.value == "request_institute_visit") {
                                // Hands off to the caller instead of the view model, so
                                // selectedCategory does not change and this chip is never marked
                                // selected by a tap here.
                                onRequestInstituteVisit()
                            } else {
                                viewModel.onCategorySelected(category.value)
                            }
                        },
                        label = { Text(label) }
                    )
                }
            }

            // Reason type selector
            Text(stringResource(R.string.gatepass_reason_type_label), style = MaterialTheme.typography.labelLarge)
            FlowRow(
                modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Each reason type is destructured as (value, label). These are AssistChips, so
                // selection is shown only by the container colour: primaryContainer for the value
                // equal to selectedReasonType, transparent for the rest.
                uiState.reasonTypes.forEach { (value, label) ->
                    AssistChip(
                        onClick = { viewModel.onReasonTypeSelected(value) },
                        label = { Text(label) },
                        colors = AssistChipDefaults.assistChipColors(
                            containerColor = if (uiState.selectedReasonType == value)
                                MaterialTheme.colorScheme.primaryContainer
                            else Color.Transparent
                        )
                    )
                }
            }
            // The reason detail is shown for every category, unlike destination and the date
            // fields below.
            OutlinedTextField(
                value = uiState.reasonDetail,
                onValueChange = viewModel::onReasonDetailChange,
                modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp),
                label = { Text(stringResource(R.string.gatepass_reason_label)) }
            )

            // The show flags only control rendering. This screen does not clear destination or the
            // dates when a field is hidden.
            if (uiState.showDestination) {
                OutlinedTextField(
                    value = uiState.destination,
                    onValueChange = { viewModel.onDestinationChange(it) },
                    modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp),
                    label = { Text(stringResource(R.string.gatepass_destination_label)) },
                    singleLine = true
                )
            }

            // The departure time is edited through DateTimeField and stored via
            // onExpectedDepartureChange.
            if (uiState.showExpectedDeparture) {
                DateTimeField(
                    label = stringResource(R.string.gatepass_expected_departure_label),
                    value = uiState.expectedDeparture,
                    onChange = { viewModel.onExpectedDepartureChange(it) }
                )
                Spacer(Modifier.height(8.dp))
            }

            // Expected arrival for late_in, expected return otherwise
            if (uiState.showExpectedReturn) {
                // late_in only changes the label. The value is still stored through
                // onExpectedReturnChange.
                val returnLabel = if (uiState.selectedCategory == GatePassCategory.LATE_IN)
                    stringResource(R.string.gatepass_expected_arrival_label)
                else
                    stringResource(R.string.gatepass_expected_return_label)
                DateTimeField(
                    label = returnLabel,
                    value = uiState.expectedReturn,
                    onChange = { viewModel.onExpectedReturnChange(it) }
                )
                Spacer(Modifier.height(8.dp))
            }

            // Validation and submit errors are independent, so both can appear at once, with the
            // validation error first.
            uiState.validationError?.let {
                Text(it, modifier = Modifier.padding(vertical = 8.dp), color = MaterialTheme.colorScheme.error)
            }
            uiState.submitError?.let {
                Text(it, modifier = Modifier.padding(vertical = 8.dp), color = MaterialTheme.colorScheme.error)
            }

            // Disabled while submitting so repeated taps cannot start another submit. The 8dp top
            // padding falls inside the fixed 56dp height.
            Button(
                onClick = viewModel::submit,
                enabled = !uiState.isSubmitting,
                shape = SectionRadius,
                modifier = Modifier.fillMaxWidth().height(56.dp).padding(top = 8.dp)
            ) {
                // The 24dp spinner replaces the label for as long as isSubmitting is true.
                if (uiState.isSubmitting) {
                    CircularProgressIndicator(modifier = Modifier.size(24.dp))
                } else {
                    Text(stringResource(R.string.gatepass_submit))
                }
            }
        }
    }
}
