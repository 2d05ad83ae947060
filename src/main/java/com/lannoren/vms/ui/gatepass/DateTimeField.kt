/*
 * Shows a full-width button with the current date-time, or the label when there is none, and on
 * tap walks the user through a date dialog and then, if withTime is set, a time dialog. The chosen
 * date is converted from the picker's UTC-midnight millis and held in pendingDate until a time is
 * confirmed. The time is then rounded up to a quarter hour and passed to onChange with that date.
 * If withTime is false, onChange gets the date at start of day straight from the date dialog.
 */
package com.lannoren.vms.ui.gatepass

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.OutlinedButton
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
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.lannoren.vms.R
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter

/**
 * Uses 12-hour "hh" with the "a" AM/PM marker and is used only when withTime is true;
 * dateFormatter below is used when it is false.
 */
private val displayFormatter = DateTimeFormatter.ofPattern("dd MMM yyyy, hh:mm a")
private val dateFormatter = DateTimeFormatter.ofPattern("dd MMM yyyy")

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
    // Worked example: 9:07 gives 547 minutes; adding 14 gives 561, integer division by 15 gives
    // 37, and multiplying back gives 555, which is 9:15. An exact 9:15 stays 9:15, because 569 /
    // 15 is still 37.
    val totalMin = hour * 60 + minute
    val snapped = ((totalMin + 14) / 15) * 15
    // 23:50 gives 1430 + 14 = 1444, which snaps to 1440 and is clamped to 1425, or 23:45. Every
    // time after 23:45 therefore comes back slightly earlier than the input, never later.
    val clamped = if (snapped >= 1440) 23 * 60 + 45 else snapped
    return LocalTime.of(clamped / 60, clamped % 60)
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun DateTimeField(
    label: String,
    value: LocalDateTime?,
    onChange: (LocalDateTime) -> Unit,
    withTime: Boolean = true,
) {
    // The two flags are never both true from this code, because confirming the date hides the date
    // dialog in the same click that shows the time dialog.
    var showDatePicker by remember { mutableStateOf(false) }
    var showTimePicker by remember { mutableStateOf(false) }
    // holds the date chosen in step 1 until the user picks a time in step 2
    var pendingDate by remember { mutableStateOf<LocalDate?>(null) }

    OutlinedButton(
        onClick = { showDatePicker = true },
        modifier = Modifier.fillMaxWidth().height(56.dp),
        shape = RoundedCornerShape(14.dp)
    ) {
        // A null value falls back to the label text, so the button doubles as the field's
        // placeholder.
        Text(value?.format(if (withTime) displayFormatter else dateFormatter) ?: label)
    }

    // The picker state is remembered only while this branch is composed. Each reopening therefore
    // starts again from the current value instead of from an earlier unconfirmed selection.
    if (showDatePicker) {
        // DatePicker works with UTC midnight millis for the selected day.
        val dateState = rememberDatePickerState(
            initialSelectedDateMillis = value
                ?.toLocalDate()
                ?.atStartOfDay(ZoneOffset.UTC)
                ?.toInstant()
                ?.toEpochMilli()
        )
        // Cancel and outside-tap only close the dialog, so value and pendingDate are left as they
        // were.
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
                        // Reading the millis back in UTC, the same zone used to build them, keeps
                        // the day from shifting with the device's time zone. If nothing is
                        // selected, millis is null and the dialog just closes.
                        if (withTime) showTimePicker = true else pendingDate?.let { onChange(it.atStartOfDay()) }
                    }
                }) { Text(stringResource(if (withTime) R.string.gatepass_select_time else R.string.action_ok)) }
            },
            dismissButton = {
                TextButton(onClick = { showDatePicker = false }) { Text(stringResource(R.string.cancel)) }
            }
        ) { DatePicker(dateState) }
    }

    // The initial time comes from value's existing time even when a different date was just
    // picked. Only with no value does it fall back to the next quarter hour.
    if (showTimePicker) {
        // Start at the existing time, or at the next quarter hour from now.
        val nowSnapped = remember { nextQuarterHourFromNow() }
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
                        // The confirmed time is snapped again, so a picked 10:01 is stored as
                        // 10:15 and 23:50 as 23:45. If pendingDate is null, the dialog closes
                        // without calling onChange.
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
