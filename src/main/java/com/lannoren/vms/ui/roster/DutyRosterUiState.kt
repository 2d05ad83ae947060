/*
 * Immutable state for the duty roster screen, holding load, permission and error flags plus
 * location rows and on-leave entries for one date.
 */
package com.lannoren.vms.ui.roster

import java.time.LocalDate
import java.time.format.DateTimeFormatter

/**
 * Defaults describe a loading screen for today, with LocalDate.now() evaluated on each
 * construction that omits date.
 */
data class DutyRosterUiState(
    val isLoading: Boolean = true,
    val notPermitted: Boolean = false,
    val errorMessage: String? = null,
    val date: LocalDate = LocalDate.now(),
    val status: String = "",
    val readOnly: Boolean = false,
    val rows: List<LocationRosterRow> = emptyList(),
    val onLeave: List<OnLeaveRow> = emptyList(),
) {
    /**
     * Formatted on every read using the default locale: abbreviated weekday, unpadded day, short
     * month name, four-digit year.
     */
    val dateLabel: String
        get() = date.format(DateTimeFormatter.ofPattern("EEE, d MMM yyyy"))
}
