/*
 * Holds one LeaveUiState in a StateFlow that the screen observes, and every handler replaces it
 * through update with a copy. Construction starts two coroutines at once: one fetches the user's
 * leave list and one fetches the leave types. The apply sheet collects a type, two dates and a
 * reason; submit checks them locally, sends them, and reloads the list on success. Cancel also
 * reloads the list after success. List and cancel failures go to errorMessage, while form failures
 * go to formError.
 */
package com.lannoren.vms.ui.leave

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lannoren.vms.data.network.ApiResult
import com.lannoren.vms.data.repository.SecurityLeaveRepository
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * LeaveViewModel – manages leave list and new-leave application.
 */
class LeaveViewModel(private val repository: SecurityLeaveRepository) : ViewModel() {

    private val _uiState = MutableStateFlow(LeaveUiState())
    val uiState: StateFlow<LeaveUiState> = _uiState.asStateFlow()

    /**
     * Both requests run at the same time and may finish in either order, which is why loadMeta
     * keeps any type already selected.
     */
    init {
        load()
        loadMeta()
    }

    private fun loadMeta() {
        viewModelScope.launch {
            when (val result = repository.meta()) {
                is ApiResult.Success -> _uiState.update {
                    // A type the user already picked is kept; otherwise the first type's value
                    // becomes the default, or null when the list is empty.
                    it.copy(
                        leaveTypes         = result.data.leaveTypes,
                        selectedLeaveType  = it.selectedLeaveType ?: result.data.leaveTypes.firstOrNull()?.value,
                    )
                }
                is ApiResult.Error -> { /* a failed meta load leaves the state unchanged */ }
            }
        }
    }

    fun load() {
        viewModelScope.launch {
            // Sets the loading state and clears an earlier error before the request, so a retry
            // doesn't keep showing an old message.
            _uiState.update { it.copy(isLoading = true, errorMessage = null) }
            when (val result = repository.myLeave()) {
                is ApiResult.Success -> _uiState.update {
                    it.copy(isLoading = false, leaves = result.data.data)
                }
                is ApiResult.Error -> when {
                    // Forbidden and not-found are checked before the generic case and only set a
                    // flag, so errorMessage stays null for them.
                    result.isForbidden -> _uiState.update { it.copy(isLoading = false, isForbidden = true) }
                    result.isNotFound  -> _uiState.update { it.copy(isLoading = false, isNotFound  = true) }
                    else               -> _uiState.update { it.copy(isLoading = false, errorMessage = result.message) }
                }
            }
        }
    }

    // ── Apply Sheet ───────────────────────────────────────────────────────────

    fun openApplySheet() {
        // Each opening clears the dates, the reason and any form error, but keeps the selected
        // leave type from earlier.
        _uiState.update {
            it.copy(
                showApplySheet    = true,
                selectedLeaveType = it.selectedLeaveType ?: it.leaveTypes.firstOrNull()?.value,
                startDate         = null,
                endDate           = null,
                reason            = "",
                formError         = null,
            )
        }
    }

    fun onLeaveTypeSelected(value: String) {
        _uiState.update { it.copy(selectedLeaveType = value, formError = null) }
    }

    fun closeApplySheet() = _uiState.update { it.copy(showApplySheet = false) }

    fun onStartDateChange(date: LocalDate) {
        _uiState.update {
            // Clear end date if it's now before start
            val newEnd = if (it.endDate != null && it.endDate.isBefore(date)) null else it.endDate
            // For example, with an end date on the 3rd and a new start on the 5th, the end date
            // becomes null and must be picked again.
            it.copy(startDate = date, endDate = newEnd, formError = null)
        }
    }
    fun onEndDateChange(date: LocalDate)   = _uiState.update { it.copy(endDate     = date, formError = null) }
    fun onReasonChange(value: String)      = _uiState.update { it.copy(reason      = value, formError = null) }

    fun submit() {
        val state = _uiState.value
        val start = state.startDate
        val end   = state.endDate
        val type  = state.selectedLeaveType
        // A type is required only when types have loaded; if the list is empty, a null type passes
        // and is sent as is.
        if (state.leaveTypes.isNotEmpty() && type.isNullOrBlank()) {
            _uiState.update { it.copy(formError = "Pick a leave type.") }
            return
        }
        // Checks run in this order and stop at the first failure, so only one message shows at a
        // time.
        if (start == null) { _uiState.update { it.copy(formError = "Pick a start date.") }; return }
        if (end   == null) { _uiState.update { it.copy(formError = "Pick an end date.")   }; return }
        if (state.reason.isBlank()) {
            _uiState.update { it.copy(formError = "Enter a reason.") }
            return
        }

        // The values were read from state before launch, so the request uses what the form held
        // when submit was called.
        viewModelScope.launch {
            _uiState.update { it.copy(isSubmitting = true, formError = null) }
            // Formats both dates as yyyy-MM-dd strings for the request.
            val fmt = DateTimeFormatter.ISO_LOCAL_DATE
            when (val result = repository.apply(type, start.format(fmt), end.format(fmt), state.reason.trim())) {
                is ApiResult.Success -> {
                    _uiState.update { it.copy(isSubmitting = false, showApplySheet = false) }
                    // Closing the sheet happens first; load then shows its own loading state while
                    // it fetches again.
                    load()
                }
                is ApiResult.Error -> _uiState.update {
                    // On failure the sheet stays open and shows the returned message as formError.
                    it.copy(isSubmitting = false, formError = result.message)
                }
            }
        }
    }

    // ── Cancel ────────────────────────────────────────────────────────────────

    // Cancel a leave application
    fun cancel(leaveId: Int) {
        viewModelScope.launch {
            // cancellingLeaveId marks the row being cancelled and is cleared on both outcomes.
            _uiState.update { it.copy(cancellingLeaveId = leaveId) }
            when (val result = repository.cancel(leaveId)) {
                is ApiResult.Success -> {
                    _uiState.update { it.copy(cancellingLeaveId = null) }
                    load()
                }
                is ApiResult.Error -> _uiState.update {
                    // A failed cancel is reported at list level through errorMessage, not in the
                    // form.
                    it.copy(errorMessage = result.message, cancellingLeaveId = null)
                }
            }
        }
    }
}
