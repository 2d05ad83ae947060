/*
 * Drives the form for creating a student leave request, keeping every field, flag and message in
 * one state flow that the screen observes. On creation it fetches leave metadata through the
 * repository to fill in the leave types, approver names and extra-step flags. Each field handler
 * replaces that state and clears any validation message. submit checks the fields locally in a
 * fixed order and only then sends a create request, recording either the created leave or an error
 * message.
 */
package com.lannoren.vms.ui.student

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lannoren.vms.data.api.dto.CreateStudentLeaveRequest
import com.lannoren.vms.data.network.ApiResult
import com.lannoren.vms.data.repository.StudentRepository
import java.time.LocalDate
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Both network calls, metadata and leave creation, go through this repository.
 */
class NewStudentLeaveViewModel(
    private val repository: StudentRepository,
) : ViewModel() {

    /**
     * Every change goes through update, which swaps in a modified copy, so observers always see a
     * whole state.
     */
    private val _uiState = MutableStateFlow(NewStudentLeaveUiState())
    val uiState: StateFlow<NewStudentLeaveUiState> = _uiState.asStateFlow()

    init { loadMeta() }

    /**
     * Public so the screen can retry after an error; it sets the loading flag and clears the old
     * error first.
     */
    fun loadMeta() {
        viewModelScope.launch {
            _uiState.update {
                it.copy(
                    isInitialLoading = true, error = null,
                )
            }
            when (val result = repository.leaveMeta()) {
                is ApiResult.Success -> _uiState.update {
                    // A leave type the user already picked is kept; otherwise the first server
                    // type is used, or null if the list is empty.
                    it.copy(
                        isInitialLoading = false,
                        requiresEmergencyInfo = !result.data.hasCompletedEmergencyInfo,
                        requiresHostelSelection = result.data.needsHostelSelection,
                        leaveTypes = result.data.leaveTypes,
                        requiresRectorApproval = result.data.requiresRectorApproval,
                        rectorNames = result.data.rectorApprovers.map { it.name },
                        hodNames = result.data.hodApprovers.map { it.name },
                        // Default to the first leave type when none is chosen yet.
                        leaveType = it.leaveType ?: result.data.leaveTypes.firstOrNull()?.value,
                    )
                }
                is ApiResult.Error -> _uiState.update {
                    // A not-found error is shown as a fixed message instead of the server's text.
                    it.copy(
                        isInitialLoading = false,
                        error = if (result.isNotFound) LEAVE_SERVER_NOT_UPDATED else result.message,
                    )
                }
            }
        }
    }

    fun onLeaveTypeSelected(value: String) {
        _uiState.update { it.copy(leaveType = value, validationError = null) }
    }

    fun onStartDateChange(date: LocalDate) {
        // Pushes the end date forward when needed: with end on the 10th and a new start on the
        // 12th, end becomes the 12th; an end on the 15th stays; a missing end takes the start.
        _uiState.update { state ->
            val end = state.endDate?.takeIf { !it.isBefore(date) } ?: date
            state.copy(startDate = date, endDate = end, validationError = null)
        }
    }

    fun onEndDateChange(date: LocalDate) {
        // No clamping here; submit rejects an end before the start.
        _uiState.update { it.copy(endDate = date, validationError = null) }
    }

    fun onDestinationChange(value: String) = _uiState.update { it.copy(destinationAddress = value, validationError = null) }
    fun onPurposeChange(value: String) = _uiState.update { it.copy(purposeDescription = value, validationError = null) }

    /**
     * Checks run top to bottom and the first failure wins; "past" is judged against the device's
     * current date.
     */
    fun submit() {
        // The request is built from this snapshot, so edits made after the tap are not sent.
        val state = _uiState.value
        val error = when {
            state.leaveType.isNullOrBlank() -> "Please choose Medical Leave or Official Duty."
            state.startDate == null -> "Please choose the first day of your leave."
            state.startDate.isBefore(LocalDate.now()) -> "Leave can't start in the past."
            state.endDate == null -> "Please choose the last day of your leave."
            state.endDate.isBefore(state.startDate) -> "The last day must be on or after the first day."
            state.destinationAddress.isBlank() -> "Please enter where you will be staying."
            state.purposeDescription.isBlank() -> "Please describe the reason for your leave."
            else -> null
        }
        // A failed check sets the message and returns without any network call.
        if (error != null) {
            _uiState.update { it.copy(validationError = error) }
            return
        }

        viewModelScope.launch {
            // Marks the form busy and clears the previous submit error before the request.
            _uiState.update { it.copy(isSubmitting = true, submitError = null) }
            // The null checks already passed above; dates go out in LocalDate's ISO-8601 text
            // form, and both text fields are trimmed.
            val request = CreateStudentLeaveRequest(
                leaveType = requireNotNull(state.leaveType),
                startDate = requireNotNull(state.startDate).toString(),
                endDate = requireNotNull(state.endDate).toString(),
                destinationAddress = state.destinationAddress.trim(),
                purposeDescription = state.purposeDescription.trim(),
            )
            when (val result = repository.createLeave(request)) {
                is ApiResult.Success -> _uiState.update {
                    // The new leave is stored in created, where the screen can observe it.
                    it.copy(
                        isSubmitting = false,
                        created = result.data.leave,
                    )
                }
                is ApiResult.Error -> _uiState.update { it.copy(isSubmitting = false, submitError = result.message) }
            }
        }
    }
}
