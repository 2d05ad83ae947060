/*
 * Holds the form state for requesting an institute visit and sends the finished form to the
 * repository. Construction starts a metadata load that fills in the reason types, the institutes
 * by campus and the eligibility flags, and pre-selects the first reason type if there is one. Each
 * field handler replaces one field in a single state flow. submit checks a snapshot of that state,
 * then builds the request and stores either the created visit or an error message.
 */
package com.lannoren.vms.ui.institutevisit

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lannoren.vms.data.api.dto.CreateInstituteVisitRequest
import com.lannoren.vms.data.api.dto.InstituteRefDto
import com.lannoren.vms.data.network.ApiResult
import com.lannoren.vms.data.repository.InstituteVisitRepository
import java.time.LocalDate
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class NewInstituteVisitViewModel(
    private val repository: InstituteVisitRepository
) : ViewModel() {

    /**
     * Only this class writes the mutable flow; the screen reads the read-only uiState view of it.
     */
    private val _uiState = MutableStateFlow(NewInstituteVisitUiState())
    val uiState: StateFlow<NewInstituteVisitUiState> = _uiState.asStateFlow()

    init { loadMeta() }

    private fun loadMeta() {
        viewModelScope.launch {
            // Clears any earlier metaError before the request, so a stale message does not show
            // while loading.
            _uiState.update { it.copy(isLoadingMeta = true, metaError = null) }
            when (val result = repository.meta()) {
                is ApiResult.Success -> {
                    val meta = result.data
                    _uiState.update {
                        it.copy(
                            isLoadingMeta = false,
                            featureDisabled = !meta.enabled,
                            notEligible = meta.enabled && !meta.canRequest,
                            reasonTypes = meta.reasonTypes,
                            institutesByCampus = meta.institutesByCampus,
                            homeInstituteName = meta.homeInstitute?.name,
                            // pre-select first reason type
                            selectedReasonType = meta.reasonTypes.firstOrNull()?.value
                        )
                    }
                }
                is ApiResult.Error -> {
                    // On failure, loading stops and the message is stored, while reason types and
                    // institutes keep their earlier values.
                    _uiState.update { it.copy(isLoadingMeta = false, metaError = result.message) }
                }
            }
        }
    }

    fun onReasonTypeSelected(value: String) {
        _uiState.update { it.copy(selectedReasonType = value) }
    }

    fun onInstituteSelected(institute: InstituteRefDto) {
        _uiState.update { it.copy(selectedInstitute = institute) }
    }

    fun onPurposeChange(value: String) {
        _uiState.update { it.copy(purpose = value) }
    }

    fun onVisitDateChange(date: LocalDate) {
        _uiState.update { it.copy(visitDate = date) }
    }

    fun onExpectedDepartureTimeChange(time: LocalTime?) {
        _uiState.update { it.copy(expectedDepartureTime = time) }
    }

    fun onExpectedReturnTimeChange(time: LocalTime?) {
        _uiState.update { it.copy(expectedReturnTime = time) }
    }

    fun submit() {
        // The request is built from this one snapshot, so edits made while the coroutine runs are
        // not sent.
        val state = _uiState.value
        val error = validate(state)
        if (error != null) {
            _uiState.update { it.copy(validationError = error) }
            return
        }

        // An earlier validation message is cleared only after this snapshot passes every check.
        _uiState.update { it.copy(validationError = null) }

        viewModelScope.launch {
            _uiState.update { it.copy(isSubmitting = true, submitError = null) }

            // requireNotNull cannot throw here because validate already rejected a null reason
            // type or institute in this snapshot. The date is sent as ISO yyyy-MM-dd and each time
            // as HH:mm, so 9:05 becomes 09:05.
            val request = CreateInstituteVisitRequest(
                reasonType = requireNotNull(state.selectedReasonType),
                purpose = state.purpose.trim(),
                visitDate = state.visitDate.format(DateTimeFormatter.ISO_LOCAL_DATE),
                expectedDepartureTime = state.expectedDepartureTime?.format(TIME_FORMAT),
                expectedReturnTime = state.expectedReturnTime?.format(TIME_FORMAT),
                destinationInstituteId = requireNotNull(state.selectedInstitute).id
            )

            when (val result = repository.create(request)) {
                is ApiResult.Success -> {
                    // isSubmitting is reset in both branches; success stores the returned visit in
                    // createdVisit.
                    _uiState.update { it.copy(isSubmitting = false, createdVisit = result.data.visit) }
                }
                is ApiResult.Error -> {
                    _uiState.update { it.copy(isSubmitting = false, submitError = result.message) }
                }
            }
        }
    }

    /**
     * Returns the message for the first failing check in this order, or null when all pass, so
     * only one message shows at a time.
     */
    private fun validate(state: NewInstituteVisitUiState): String? = when {
        state.selectedReasonType == null -> "Please select a reason type."
        state.selectedInstitute == null  -> "Please select the institute you're visiting."
        state.purpose.trim().isEmpty()   -> "Please describe the purpose of your visit."
        state.expectedDepartureTime == null -> "Please pick when you're leaving."
        state.expectedReturnTime == null    -> "Please pick when you'll be back."
        // Both times are non-null here by smart cast. Equal times fail: 10:00 to 10:00 is rejected
        // and 10:00 to 10:01 passes. Only the time of day is compared, so 23:00 to 01:00 is
        // rejected.
        !state.expectedReturnTime.isAfter(state.expectedDepartureTime) -> "Planned return time must be after planned leave time."
        else -> null
    }

    private companion object {
        /**
         * Two-digit 24-hour hour and minute with no seconds, so 14:30:45 formats as 14:30.
         */
        val TIME_FORMAT: DateTimeFormatter = DateTimeFormatter.ofPattern("HH:mm")
    }
}
