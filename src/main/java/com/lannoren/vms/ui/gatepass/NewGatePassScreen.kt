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
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.AssistChip
import androidx.compose.material3.AssistChipDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TimePicker
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.material3.rememberTimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.lannoren.vms.R
import com.lannoren.vms.data.api.dto.ValueLabelDto
import com.lannoren.vms.ui.components.VmsTopBar
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter

private val displayFormatter = DateTimeFormatter.ofPattern("dd MMM yyyy, hh:mm a")
private val SectionRadius = RoundedCornerShape(18.dp)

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
    // A created pass replaces the whole screen, top bar included, and this check runs before the
    // permission check.
    if (uiState.createdPass != null) {
        Box(modifier = modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text(stringResource(R.string.gatepass_submitted_title), style = MaterialTheme.typography.titleMedium)
                Spacer(Modifier.height(8.dp))
                Text("${stringResource(R.string.gatepass_pass_code_label)}: ${uiState.createdPass.passCode} · ${uiState.createdPass.statusLabel}", color = MaterialTheme.colorScheme.onSurfaceVariant)
                Spacer(Modifier.height(16.dp))
                Button(onClick = onDone) { Text(stringResource(R.string.gatepass_done)) }
            }
        }
        return
    }

    if (uiState.notPermitted) {
        Box(modifier = modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Text(stringResource(R.string.gatepass_not_permitted), modifier = Modifier.padding(24.dp), textAlign = TextAlign.Center)
        }
        return
    }

    Scaffold(
        modifier = modifier,
        topBar = { VmsTopBar(title = stringResource(R.string.gatepass_new_title), onBack = onBack) }
    ) { innerModifier ->
        if (uiState.isLoadingMeta) {
            Box(Modifier.fillMaxSize().padding(innerModifier), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
            // This exits only the Scaffold content lambda, so the top bar and back navigation stay
            // visible while metadata loads.
            return@Scaffold
        }

        // imePadding sits after verticalScroll, so the keyboard inset becomes part of the
        // scrollable content and the last fields can be scrolled above the keyboard.
        Column(
            modifier =
                Modifier
                    .fillMaxSize()
                    .padding(innerModifier)
                    .verticalScroll(rememberScrollState())
                    .imePadding()
                    .padding(16.dp)
        ) {
            // A metadata error is shown above the form, and the form still renders with whatever
            // categories are present.
            if (uiState.metaError != null) {
                Text(uiState.metaError, modifier = Modifier.padding(bottom = 8.dp), color = MaterialTheme.colorScheme.error)
            }

            Text(stringResource(R.string.gatepass_category_label), style = MaterialTheme.typography.labelLarge)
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
                        "late_in" -> stringResource(R.string.gatepass_category_late_in)
                        "request_institute_visit" -> stringResource(R.string.gatepass_request_institute_visit)
                        else -> category.label
                    }
                    FilterChip(
                        selected = uiState.selectedCategory == category.value,
                        onClick = {
                            if (category.value == "request_institute_visit") {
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
            OutlinedTextField(
                value = uiState.reasonDetail,
                onValueChange = viewModel::onReasonDetailChange,
                modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp),
                label = { Text(stringResource(R.string.gatepass_reason_label)) }
            )

            if (uiState.showDestination) {
                OutlinedTextField(
                    value = uiState.destination,
                    onValueChange = { viewModel.onDestinationChange(it) },
                    modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp),
                    label = { Text(stringResource(R.string.gatepass_destination_label)) },
                    singleLine = true
                )
            }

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
                val returnLabel = if (uiState.selectedCategory == "late_in")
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

            uiState.validationError?.let {
                Text(it, modifier = Modifier.padding(vertical = 8.dp), color = MaterialTheme.colorScheme.error)
            }
            uiState.submitError?.let {
                Text(it, modifier = Modifier.padding(vertical = 8.dp), color = MaterialTheme.colorScheme.error)
            }

            Button(
                onClick = viewModel::submit,
                enabled = !uiState.isSubmitting,
                shape = SectionRadius,
                modifier = Modifier.fillMaxWidth().height(56.dp).padding(top = 8.dp)
            ) {
                if (uiState.isSubmitting) {
                    CircularProgressIndicator(modifier = Modifier.size(24.dp))
                } else {
                    Text(stringResource(R.string.gatepass_submit))
                }
            }
        }
    }
}

// ── DATE + TIME PICKER FIELD ──────────────────────────────────────────────────

// Returns the current time rounded up to a 15-minute boundary.
// If that crosses midnight, clamps to 23:45.
private fun nextQuarterHourFromNow(): LocalTime {
    val now = LocalTime.now()
    return snapToQuarterHour(now.hour, now.minute)
}

// Rounds (hour, minute) up to the next 15-minute boundary,
// clamping to 23:45 if the result would be midnight or beyond.
private fun snapToQuarterHour(hour: Int, minute: Int): LocalTime {
    val totalMin = hour * 60 + minute
    // Adding 14 before the integer division rounds up to the next multiple of 15 and leaves exact
    // boundaries alone. For example, 10:07 is 607 minutes, (607 + 14) / 15 = 41, and 41 * 15 =
    // 615, which is 10:15. 10:15 itself stays at 615.
    val snapped = ((totalMin + 14) / 15) * 15
    // 1440 minutes would be 24:00, and LocalTime.of(24, 0) throws. Clamping keeps the result on
    // the same day. From 23:46 onward this rounds down to 23:45 instead of up.
    val clamped = if (snapped >= 1440) 23 * 60 + 45 else snapped
    return LocalTime.of(clamped / 60, clamped % 60)
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DateTimeField(
    label: String,
    value: LocalDateTime?,
    onChange: (LocalDateTime) -> Unit
) {
    var showDatePicker by remember { mutableStateOf(false) }
    var showTimePicker by remember { mutableStateOf(false) }
    // holds the date chosen in step 1 until the user picks a time in step 2
    var pendingDate by remember { mutableStateOf<LocalDate?>(null) }

    OutlinedButton(
        onClick = { showDatePicker = true },
        modifier = Modifier.fillMaxWidth().height(56.dp),
        shape = RoundedCornerShape(14.dp)
    ) {
        // The label doubles as the placeholder until a value exists.
        Text(value?.format(displayFormatter) ?: label)
    }

    if (showDatePicker) {
        // DatePicker works with UTC midnight millis for the selected day.
        val dateState = rememberDatePickerState(
            initialSelectedDateMillis = value
                ?.toLocalDate()
                ?.atStartOfDay(ZoneOffset.UTC)
                ?.toInstant()
                ?.toEpochMilli()
        )
        DatePickerDialog(
            onDismissRequest = { showDatePicker = false },
            confirmButton = {
                TextButton(onClick = {
                    val millis = dateState.selectedDateMillis
                    showDatePicker = false
                    if (millis != null) {
                        // DatePicker reports the selection as UTC midnight.
                        pendingDate = Instant.ofEpochMilli(millis)
                            .atZone(ZoneOffset.UTC)
                            .toLocalDate()
                        showTimePicker = true
                    }
                }) { Text(stringResource(R.string.gatepass_select_time)) }
            },
            dismissButton = {
                TextButton(onClick = { showDatePicker = false }) { Text(stringResource(R.string.cancel)) }
            }
        ) { DatePicker(dateState) }
    }

    if (showTimePicker) {
        // Start at the existing time, or at the next quarter hour from now.
        val nowSnapped = remember { nextQuarterHourFromNow() }
        // An existing value's time takes precedence over the current time. is24Hour = false
        // matches the 12-hour "hh:mm a" display format.
        val timeState = rememberTimePickerState(
            initialHour = value?.hour ?: nowSnapped.hour,
            initialMinute = value?.minute ?: nowSnapped.minute,
            is24Hour = false
        )
        AlertDialog(
            onDismissRequest = { showTimePicker = false },
            confirmButton = {
                TextButton(onClick = {
                    val date = pendingDate
                    if (date != null) {
                        // The picker allows any minute, so the confirmed time is snapped again and
                        // stored values always sit on a quarter hour. For example, 14:52 becomes
                        // 15:00 and 23:55 becomes 23:45.
                        val snapped = snapToQuarterHour(timeState.hour, timeState.minute)
                        onChange(LocalDateTime.of(date, snapped))
                    }
                    showTimePicker = false
                }) { Text(stringResource(R.string.gatepass_select_time)) }
            },
            dismissButton = {
                TextButton(onClick = { showTimePicker = false }) { Text(stringResource(R.string.cancel)) }
            },
            text = { TimePicker(state = timeState) }
        )
    }
}
