/*
 * Holds and edits the form state for requesting a new student gate pass, exposing it as a
 * read-only StateFlow for the UI. Creating the view model loads the pass metadata, which supplies
 * the category, reason and approver choices and the emergency-info and hostel flags. Field
 * handlers copy single values into the state. submit validates a snapshot of the state and, only
 * if it passes, sends a create request through the repository, recording either the created pass
 * or an error message.
 */
package com.lannoren.vms.ui.student

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lannoren.vms.data.api.dto.CreateStudentGatePassRequest
import com.lannoren.vms.data.api.dto.GatePassCategory
import com.lannoren.vms.data.network.ApiResult
import com.lannoren.vms.data.repository.StudentRepository
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class NewStudentPassViewModel(private val repository: StudentRepository) : ViewModel() {

    private val _uiState = MutableStateFlow(NewStudentPassUiState())
    val uiState: StateFlow<NewStudentPassUiState> = _uiState.asStateFlow()

    init {
        loadMeta()
    }

    fun loadMeta() {
        viewModelScope.launch {
            // Sets the loading flag and clears any earlier error before the request, so a retry
            // after a failure starts clean.
            _uiState.update { it.copy(isLoading = true, error = null) }
            when (val result = repository.gatePassMeta()) {
                is ApiResult.Success -> _uiState.update {
                    val meta = result.data
                    it.copy(
                        isLoading = false,
                        requiresEmergencyInfo = !meta.hasCompletedEmergencyInfo,
                        requiresHostelSelection = meta.needsHostelSelection,
                        categories = meta.categories,
                        reasonTypes = meta.reasonTypes,
                        approverNames = meta.approvers.map { a -> a.name },
                        hostelApproverNames = meta.hostelApprovers.map { a -> a.name },
                    )
                }
                is ApiResult.Error -> _uiState.update { it.copy(isLoading = false, error = result.message) }
            }
        }
    }

    fun onCategorySelected(value: String) {
        _uiState.update { current ->
            val cat = current.categories.firstOrNull { it.value == value }
            current.copy(
                selectedCategory = value,
                expectedDeparture = if (cat?.requiresExpectedDeparture == true) current.expectedDeparture else null,
                expectedReturn = if (cat?.recordsIn == true) current.expectedReturn else null,
                formError = null,
            )
        }
    }

    fun onReasonTypeSelected(value: String) = _uiState.update { it.copy(selectedReasonType = value, formError = null) }
    fun onReasonDetailChange(value: String) = _uiState.update { it.copy(reasonDetail = value) }
    fun onDestinationChange(value: String) = _uiState.update { it.copy(destination = value) }
    fun onExpectedDepartureChange(value: LocalDateTime) = _uiState.update { it.copy(expectedDeparture = value) }
    fun onExpectedReturnChange(value: LocalDateTime) = _uiState.update { it.copy(expectedReturn = value) }

    fun submit() {
        // The request is built from this snapshot, so edits made while the submission is in flight
        // are not sent.
        val state = _uiState.value
        // A validation failure only sets formError and returns, and no network call is made.
        state.validationError()?.let { error ->
            _uiState.update { it.copy(formError = error) }
            return
        }
        _uiState.update { it.copy(formError = null) }

        viewModelScope.launch {
            _uiState.update { it.copy(isSubmitting = true, submitError = null) }
            val request = CreateStudentGatePassRequest(
                passCategory = requireNotNull(state.selectedCategory),
                reasonType = requireNotNull(state.selectedReasonType),
                reasonDetail = state.reasonDetail.trim(),
                destination = state.destination.trim().takeIf { state.showDestination },
                expectedDeparture = state.expectedDeparture?.format(ISO_FORMAT).takeIf { state.showExpectedDeparture },
                expectedReturn = state.expectedReturn?.format(ISO_FORMAT).takeIf { state.showExpectedReturn },
            )
            when (val result = repository.createGatePass(request)) {
                is ApiResult.Success -> _uiState.update {
                    it.copy(isSubmitting = false, createdPass = result.data.gatePass)
                }
                is ApiResult.Error -> _uiState.update { it.copy(isSubmitting = false, submitError = result.message) }
            }
        }
    }

    /**
     * Checks run in order and the first failure's message is returned; null means the form is
     * valid.
     */
    private fun NewStudentPassUiState.validationError(): String? {
        if (selectedCategory == null || selectedReasonType == null) return "Please pick a pass type and a reason."
        if (reasonDetail.isBlank()) return "Please describe the reason."
        if (showDestination && destination.isBlank()) return "Please enter where you're going."
        if (showExpectedDeparture && expectedDeparture == null) return "Please pick your expected departure (OUT) time."
        // A return time is demanded only when it is shown and expectedReturnRequired is set; the
        // message reuses expectedReturnLabel in lower case.
        if (showExpectedReturn && expectedReturnRequired && expectedReturn == null) return "Please pick your ${expectedReturnLabel.lowercase()}."
        val out = expectedDeparture
        val back = expectedReturn
        // Only IN_BETWEEN passes compare the two times, and equal times fail because isAfter is
        // strict: 10:00 out and 10:00 back gives this error.
        if (selectedCategory == GatePassCategory.IN_BETWEEN && out != null && back != null && !back.isAfter(out)) {
            return "Your return time must be after your departure time."
        }
        return null
    }

    companion object {
        /**
         * Local date-time without offset, so the times go out with no time-zone information.
         */
        private val ISO_FORMAT = DateTimeFormatter.ISO_LOCAL_DATE_TIME
    }
}
