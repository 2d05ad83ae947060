/*
 * Keeps the duty roster screen's state for one date and refetches it through the repository
 * whenever that date changes. The day-navigation methods move the date in state and then call
 * load, which cancels any request still running and starts a new one in viewModelScope. A
 * successful response has its staff ids resolved into staff objects per location and shift, and
 * into leave rows. An error either marks the screen as not permitted or stores the message.
 */
package com.lannoren.vms.ui.roster

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lannoren.vms.data.api.dto.DutyStaffDto
import com.lannoren.vms.data.network.ApiResult
import com.lannoren.vms.data.repository.DutyRosterRepository
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class DutyRosterViewModel(
    private val repository: DutyRosterRepository,
) : ViewModel() {

    private val _uiState = MutableStateFlow(DutyRosterUiState())
    val uiState: StateFlow<DutyRosterUiState> = _uiState.asStateFlow()

    /** The load in flight; a newer one cancels it, so a late answer can't overwrite the newer list. */
    private var loadJob: Job? = null

    /**
     * The first fetch runs at construction, for whatever date the initial state holds.
     */
    init {
        load()
    }

    fun goToPreviousDay() {
        _uiState.update { it.copy(date = it.date.minusDays(1)) }
        load()
    }

    fun goToNextDay() {
        _uiState.update { it.copy(date = it.date.plusDays(1)) }
        load()
    }

    fun goToToday() {
        // LocalDate.now() reads the device clock in the system default time zone.
        _uiState.update { it.copy(date = LocalDate.now()) }
        load()
    }

    /**
     * Each call launches its own request, cancelling the one before. The date is read from state when that request
     * starts.
     */
    fun load() {
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true, errorMessage = null) }
            // ISO_LOCAL_DATE gives a zero-padded year-month-day string, the form passed to
            // repository.show.
            val dateStr = _uiState.value.date.format(DateTimeFormatter.ISO_LOCAL_DATE)
            when (val result = repository.show(dateStr)) {
                is ApiResult.Success -> {
                    val data = result.data
                    // If two staff share an id, associateBy keeps the later one; ids absent from
                    // this map are silently dropped by the mapNotNull calls below.
                    val staffMap = data.staff.associateBy { it.id }

                    val rows = data.locations.map { loc ->
                        // Assignments are keyed by "<locationId>_<shift>".
                        fun shiftStaff(shift: String): List<DutyStaffDto> =
                            data.assignments["${loc.id}_$shift"].orEmpty()
                                .mapNotNull { staffMap[it] }

                        LocationRosterRow(
                            location = loc,
                            shift1 = shiftStaff("shift1"),
                            shift2 = shiftStaff("shift2"),
                            shift3 = shiftStaff("shift3"),
                            weeklyOff = shiftStaff("off"),
                        )
                    }

                    val onLeave = data.onLeave
                        .mapNotNull { staffMap[it] }
                        .map { OnLeaveRow(staff = it, typeLabel = data.approvedLeaveTypes[it.id]) }

                    // Rows and the leave list replace the previous date's wholesale; status and
                    // readOnly come straight from the response.
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            status = data.status,
                            readOnly = data.readOnly,
                            rows = rows,
                            onLeave = onLeave,
                        )
                    }
                }

                is ApiResult.Error -> {
                    // Neither error branch clears rows or onLeave, so the previous date's lists
                    // stay in state beside the flag or message.
                    if (result.isForbidden) {
                        _uiState.update { it.copy(isLoading = false, notPermitted = true) }
                    } else {
                        _uiState.update { it.copy(isLoading = false, errorMessage = result.message) }
                    }
                }
            }
        }
    }
}
