/*
 * Holds the state of one student approval screen in a single StateFlow that every method updates
 * by copying. Switching desk or filter clears the list and calls load. load fetches rows for the
 * desk and filter it captured when it started, and drops the result if either has changed since.
 * Acting on a row runs in order: select a row, then startApprove or startReject, optionally
 * onReasonChange, then confirmDecision. submit checks the reason, calls the matching repository
 * endpoint and, on success, clears the selection and reloads.
 */
package com.lannoren.vms.ui.studentapprovals

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lannoren.vms.data.network.ApiResult
import com.lannoren.vms.data.repository.StudentApprovalRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Drives one of the student approval desks: Gate Passes, Leaves, or Hostel Leaves.
 *
 * The desks available arrive in the constructor; the active desk and filter are
 * navigation state held here.
 */
class StudentApprovalsViewModel(
    private val repository: StudentApprovalRepository,
    desks: List<StudentDesk>,
) : ViewModel() {

    /**
     * With an empty desk list the active desk falls back to LEAVES, even though LEAVES is then
     * absent from desks.
     */
    private val _uiState = MutableStateFlow(
        StudentApprovalsUiState(desks = desks, activeDesk = desks.firstOrNull() ?: StudentDesk.LEAVES),
    )
    val uiState: StateFlow<StudentApprovalsUiState> = _uiState.asStateFlow()

    init {
        // The first desk starts loading at construction, before the UI calls anything.
        load()
    }

    fun selectDesk(desk: StudentDesk) {
        // Picking the desk already shown returns early, so it is not fetched twice. Switching
        // clears notPermitted so that a forbidden result from the previous desk does not block the
        // new one.
        if (desk == _uiState.value.activeDesk) return
        _uiState.update { it.copy(activeDesk = desk, notPermitted = false, rows = emptyList(), selected = null, message = null) }
        load()
    }

    fun selectFilter(filter: DeskFilter) {
        // Only a desk switch resets notPermitted, so a filter change keeps a forbidden state.
        if (filter == _uiState.value.filter) return
        _uiState.update { it.copy(filter = filter, rows = emptyList(), selected = null, message = null) }
        load()
    }

    fun load() {
        viewModelScope.launch {
            // Desk and filter are captured here and compared again after fetch. The early return
            // below skips clearing isLoading, which the newer load has already set.
            val snapshot = _uiState.value
            _uiState.update { it.copy(isLoading = true, errorMessage = null) }
            val result = fetch(snapshot.activeDesk, snapshot.filter)

            // A desk or filter switch fired while this was in flight — drop the result.
            if (_uiState.value.activeDesk != snapshot.activeDesk ||
                _uiState.value.filter != snapshot.filter
            ) return@launch

            // On success the open row is looked up again by key in the fresh data, so its details
            // stay current. If the row is no longer in the list, selected becomes null.
            when (result) {
                is ApiResult.Success -> _uiState.update { state ->
                    state.copy(
                        isLoading = false,
                        rows = result.data,
                        selected = state.selected?.let { open ->
                            result.data.find { it.key == open.key }
                        },
                    )
                }
                is ApiResult.Error -> _uiState.update {
                    // isForbidden is checked before isNotFound. A not-found error shows
                    // SERVER_NOT_UPDATED instead of the server's message.
                    when {
                        result.isForbidden -> it.copy(isLoading = false, notPermitted = true)
                        result.isNotFound -> it.copy(
                            isLoading = false,
                            errorMessage = SERVER_NOT_UPDATED,
                        )
                        else -> it.copy(isLoading = false, errorMessage = result.message)
                    }
                }
            }
        }
    }

    private suspend fun fetch(desk: StudentDesk, filter: DeskFilter): ApiResult<List<ApprovalRow>> {
        // "Pending" is pending on every desk. "Done" differs per desk: Gate Passes and
        // student Leaves request everything and drop pending rows here; Hostel Leaves
        // ask the server for the "decided" ones.
        val pendingOnly = filter == DeskFilter.PENDING
        // Example: GATE_PASSES with the Done filter requests "all", and a row with status
        // "pending" is dropped. With PENDING the predicate is always true, so nothing is removed.
        return when (desk) {
            // With the "Done" filter this requests "all" and then removes pending rows below,
            // leaving only decided history.
            StudentDesk.GATE_PASSES -> when (val r = repository.gatePasses(if (pendingOnly) "pending" else "all")) {
                is ApiResult.Success -> ApiResult.Success(
                    r.data.data
                        // The history filter is applied here.
                        .filter { pendingOnly || it.status != "pending" }
                        .map { ApprovalRow.Pass(it) },
                )
                is ApiResult.Error -> r
            }
            StudentDesk.LEAVES -> when (val r = repository.leaves(if (pendingOnly) "pending" else "all")) {
                is ApiResult.Success -> ApiResult.Success(
                    r.data.data
                        .filter { pendingOnly || it.status != "pending" }
                        .map { ApprovalRow.Leave(it, StudentDesk.LEAVES) },
                )
                is ApiResult.Error -> r
            }
            // Hostel rows get no status filter on the client; for Done the server is asked for
            // "decided".
            StudentDesk.HOSTEL_LEAVES -> when (val r = repository.hostelLeaves(if (pendingOnly) "pending" else "decided")) {
                is ApiResult.Success -> ApiResult.Success(
                    r.data.data.map { ApprovalRow.Leave(it, StudentDesk.HOSTEL_LEAVES) },
                )
                is ApiResult.Error -> r
            }
        }
    }

    /**
     * A new selection clears decision, reason and errors, so a half-typed reason never carries
     * over to another row. Passing null closes the detail.
     */
    fun select(row: ApprovalRow?) {
        _uiState.update { it.copy(selected = row, decision = null, reason = "", actionError = null, message = null) }
    }

    /** Approve is one tap, unless the row requires an approval reason; then the
     *  reason prompt opens first. */
    fun startApprove() {
        // This does nothing when no row is selected.
        val row = _uiState.value.selected ?: return
        if (!row.requiresApprovalReason) {
            submit(Decision.APPROVE)
            return
        }
        _uiState.update { it.copy(decision = Decision.APPROVE, reason = "", actionError = null) }
    }

    /** Rejection always carries a reason. */
    fun startReject() {
        // There is no selection check here; submit returns silently if nothing is selected.
        _uiState.update { it.copy(decision = Decision.REJECT, reason = "", actionError = null) }
    }

    fun cancelDecision() {
        _uiState.update { it.copy(decision = null, reason = "", actionError = null) }
    }

    fun onReasonChange(value: String) {
        _uiState.update { it.copy(reason = value, actionError = null) }
    }

    fun confirmDecision() {
        // This acts only while a decision prompt is open.
        val decision = _uiState.value.decision ?: return
        submit(decision)
    }

    private fun submit(decision: Decision) {
        val snapshot = _uiState.value
        val row = snapshot.selected ?: return
        // The reason is trimmed first, so a reason of only spaces counts as blank in both checks
        // below.
        val reason = snapshot.reason.trim()

        // Missing reasons are reported next to the reason field.
        if (decision == Decision.REJECT && reason.isBlank()) {
            _uiState.update { it.copy(actionError = "Please give a reason — the student sees it.") }
            return
        }
        // Example: a row that requires an approval reason, with reason "  ", trims to "" and sets
        // actionError without any network call.
        if (decision == Decision.APPROVE && row.requiresApprovalReason && reason.isBlank()) {
            _uiState.update { it.copy(actionError = "You are approving on behalf of the assigned approver — please say why.") }
            return
        }

        // Validation runs before launch, so reason errors appear synchronously.
        viewModelScope.launch {
            _uiState.update { it.copy(isSubmitting = true, actionError = null) }
            val result: ApiResult<String> = when (row) {
                is ApprovalRow.Pass -> when (decision) {
                    // A blank approval reason is sent as null rather than as an empty string.
                    Decision.APPROVE -> repository.approveGatePass(row.pass.id, reason.ifBlank { null })
                        .map { "Gate pass approved for ${name(it.student?.fullName)}." }
                    Decision.REJECT -> repository.rejectGatePass(row.pass.id, reason)
                        .map { "Gate pass rejected." }
                }
                is ApprovalRow.Leave -> when (row.desk) {
                    // Leave rows dispatch on their own desk: HOSTEL_LEAVES uses the hostel
                    // endpoints, and any other desk uses the leave endpoints. Hostel approval
                    // sends no reason.
                    StudentDesk.HOSTEL_LEAVES -> when (decision) {
                        Decision.APPROVE -> repository.approveHostelLeave(row.leave.id)
                            .map { "Approved — sent to ${name(it.student?.fullName)}'s HOD for final approval." }
                        Decision.REJECT -> repository.rejectHostelLeave(row.leave.id, reason)
                            .map { "Leave rejected." }
                    }
                    else -> when (decision) {
                        Decision.APPROVE -> repository.approveLeave(row.leave.id, reason.ifBlank { null })
                            .map { "Leave approved for ${name(it.student?.fullName)}." }
                        Decision.REJECT -> repository.rejectLeave(row.leave.id, reason)
                            .map { "Leave rejected." }
                    }
                }
            }

            // On failure the prompt stays open with its reason kept, and the server message is
            // shown as actionError.
            when (result) {
                is ApiResult.Success -> {
                    // selected is cleared before load, so load's lookup by key keeps nothing open.
                    _uiState.update { it.copy(isSubmitting = false, decision = null, reason = "", message = result.data, selected = null) }
                    // Refresh so the decided row leaves the pending queue.
                    load()
                }
                is ApiResult.Error -> _uiState.update { it.copy(isSubmitting = false, actionError = result.message) }
            }
        }
    }

    /**
     * This fallback is used when the student or their full name is null.
     */
    private fun name(n: String?): String = n ?: "the student"

    /**
     * Only a Success is transformed; an Error is passed through unchanged, so each endpoint's
     * result becomes a user message.
     */
    private fun <T, R> ApiResult<T>.map(transform: (T) -> R): ApiResult<R> = when (this) {
        is ApiResult.Success -> ApiResult.Success(transform(data))
        is ApiResult.Error -> this
    }
}

/** Tells the user the server lacks an update this feature needs. */
const val SERVER_NOT_UPDATED =
    "This needs the latest server update. Please ask your administrator to update the VMS server."
