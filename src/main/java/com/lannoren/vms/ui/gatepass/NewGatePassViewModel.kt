/*
 * Holds the form state for creating a gate pass and sends it to the server. On construction it
 * loads the categories and reason types from the gate pass repository, then separately checks
 * whether an institute visit may be requested. Each change handler copies one field into the
 * single state flow. submit() validates a snapshot of that state, builds a request from it and
 * stores either the created pass or an error message, so the UI only observes uiState.
 */
package com.lannoren.vms.ui.gatepass

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lannoren.vms.data.api.dto.CreateGatePassRequest
import com.lannoren.vms.data.api.dto.GatePassCategory
import com.lannoren.vms.data.network.ApiResult
import com.lannoren.vms.data.repository.EmployeeGatePassRepository
import com.lannoren.vms.data.repository.InstituteVisitRepository
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class NewGatePassViewModel(
    private val repository: EmployeeGatePassRepository,
    private val instituteVisitRepository: InstituteVisitRepository? = null
) : ViewModel() {

    /**
     * All updates go through update {}, which copies the current state, so concurrent changes from
     * the handlers and the launched coroutines are not lost.
     */
    private val _uiState = MutableStateFlow(NewGatePassUiState())
    val uiState: StateFlow<NewGatePassUiState> = _uiState.asStateFlow()

    init {
        loadMeta()
    }

    private fun loadMeta() {
        viewModelScope.launch {
            _uiState.update { it.copy(isLoadingMeta = true, metaError = null) }
            // A forbidden error sets notPermitted rather than metaError, so a lack of permission
            // is kept apart from an ordinary load failure.
            when (val r = repository.meta()) {
                is ApiResult.Success -> _uiState.update {
                    it.copy(
                        isLoadingMeta = false,
                        categories = r.data.categories,
                        reasonTypes = r.data.reasonTypes
                    )
                }
                is ApiResult.Error -> if (r.isForbidden) {
                    _uiState.update { it.copy(isLoadingMeta = false, notPermitted = true) }
                } else {
                    _uiState.update { it.copy(isLoadingMeta = false, metaError = r.message) }
                }
            }
            // Fetch the separately-gated Institute visit eligibility.
            // Requests are allowed only when the module is enabled and the
            // server reports that the user can request one.
            val vr = instituteVisitRepository?.meta()
            // When no institute visit repository is given, vr is null and falls to else, so the
            // flag is false; any error result is also false.
            val visitAllowed = when (vr) {
                is ApiResult.Success -> vr.data.enabled && vr.data.canRequest
                else -> false
            }
            // This runs after the main meta branch whatever its outcome, so the visit flag is set
            // even when categories failed to load.
            _uiState.update { it.copy(canRequestInstituteVisit = visitAllowed) }
        }
    }

    fun onCategorySelected(value: String) {
        // Changing category can leave a stale time the new form would hide, so LATE_IN drops the
        // departure and EARLY_EXIT drops the return.
        _uiState.update {
            it.copy(
                selectedCategory = value,
                // Clear the departure for late_in and the return for early_exit.
                expectedDeparture = if (value == GatePassCategory.LATE_IN) null else it.expectedDeparture,
                expectedReturn    = if (value == GatePassCategory.EARLY_EXIT) null else it.expectedReturn,
            )
        }
    }

    fun onReasonTypeSelected(value: String) {
        _uiState.update { it.copy(selectedReasonType = value) }
    }

    fun onReasonDetailChange(value: String) {
        _uiState.update { it.copy(reasonDetail = value) }
    }

    fun onDestinationChange(value: String) {
        _uiState.update { it.copy(destination = value) }
    }

    fun onExpectedDepartureChange(value: LocalDateTime) {
        _uiState.update { it.copy(expectedDeparture = value) }
    }

    fun onExpectedReturnChange(value: LocalDateTime) {
        _uiState.update { it.copy(expectedReturn = value) }
    }

    fun submit() {
        // The request is built from this snapshot, so edits made while the submission runs are not
        // sent.
        val s = _uiState.value
        val error = validate(s)
        if (error != null) {
            _uiState.update { it.copy(validationError = error) }
            return
        }
        _uiState.update { it.copy(validationError = null) }

        viewModelScope.launch {
            _uiState.update { it.copy(isSubmitting = true, submitError = null) }
            val req = CreateGatePassRequest(
                passCategory      = requireNotNull(s.selectedCategory),
                reasonType        = requireNotNull(s.selectedReasonType),
                reasonDetail      = s.reasonDetail.trim(),
                destination       = if (s.showDestination) s.destination.trim() else null,
                expectedDeparture = if (s.showExpectedDeparture) s.expectedDeparture?.format(ISO_FORMAT) else null,
                expectedReturn    = if (s.showExpectedReturn)    s.expectedReturn?.format(ISO_FORMAT)    else null,
            )
            // On success createdPass is set, which the screen can use as its signal that creation
            // finished.
            when (val r = repository.create(req)) {
                is ApiResult.Success -> _uiState.update {
                    it.copy(isSubmitting = false, createdPass = r.data.gatePass)
                }
                is ApiResult.Error -> _uiState.update {
                    // On failure createdPass stays null, so the form stays open for a retry.
                    it.copy(isSubmitting = false, submitError = r.message)
                }
            }
        }
    }

    /**
     * Returns the message of the first failing check, or null when all pass, so the order of
     * checks decides which message the user sees.
     */
    private fun validate(s: NewGatePassUiState): String? {
        // Required fields
        if (s.selectedCategory == null || s.selectedReasonType == null) {
            return "Please select a category and reason type."
        }
        if (s.reasonDetail.trim().isEmpty()) {
            return "Please describe the reason."
        }
        // Fields required only when shown
        if (s.showDestination && s.destination.trim().isEmpty()) {
            return "Please enter a destination."
        }
        if (s.showExpectedDeparture && s.expectedDeparture == null) {
            return "Please pick an expected departure time."
        }
        // A shown return time that is not required may stay empty and is then sent as null.
        if (s.showExpectedReturn && s.expectedReturnRequired && s.expectedReturn == null) {
            return "Please pick a ${s.expectedReturnLabel.lowercase()}."
        }

        // ── Time validations ─────────────────────────────────────────────────
        // Grace window: allow times up to GRACE_MINUTES in the past.
        val nowGrace = LocalDateTime.now().minusMinutes(GRACE_MINUTES)

        // 1. Departure must be now or in the near future (within grace).
        if (s.showExpectedDeparture) {
            val dep = s.expectedDeparture
            // For example, at 10:00 nowGrace is 09:45, so a departure of 09:50 passes and one of
            // 09:40 is rejected.
            if (dep != null && dep.isBefore(nowGrace)) {
                return "That departure time has already passed. Please pick a time from now onwards."
            }
        }

        // 2. Return vs departure.
        if (s.showExpectedReturn) {
            // A return equal to the departure fails because the check needs it to be strictly
            // after. The departure value is compared even when its field is hidden, which is why
            // LATE_IN clears it on selection.
            val ret = s.expectedReturn
            if (ret != null) {
                // If departure is set, return must be strictly after it.
                if (s.expectedDeparture != null && !ret.isAfter(s.expectedDeparture)) {
                    val lbl = s.expectedReturnLabel.lowercase()
                    return "The $lbl must be later than the departure time."
                }
                // Without a departure, return must not be in the past.
                if (s.expectedDeparture == null && ret.isBefore(nowGrace)) {
                    val lbl = s.expectedReturnLabel.lowercase()
                    return "That $lbl has already passed. Please pick a time from now onwards."
                }
            }
        }

        return null
    }

    private companion object {
        /**
         * Gives the grace window in minutes that validate subtracts from now. ISO_FORMAT writes
         * the date and time without a zone offset.
         */
        const val GRACE_MINUTES = 15L
        val ISO_FORMAT: DateTimeFormatter = DateTimeFormatter.ISO_LOCAL_DATE_TIME
    }
}
