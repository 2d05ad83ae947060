/*
 * Drives a leave-approval screen: it loads the repository's approval queue for the chosen status
 * filter and lets the user approve or reject one selected request. All screen state lives in one
 * immutable LeaveApprovalsUiState, replaced through update and copy and exposed read-only as
 * uiState. Loading starts in init and runs again after a filter change or a successful approve or
 * reject. Rejecting goes through startReject, then onRejectionReasonChange, then submitReject,
 * which needs a non-blank reason.
 */
package com.lannoren.vms.ui.leave

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lannoren.vms.data.api.dto.SecurityLeaveDto
import com.lannoren.vms.data.network.ApiResult
import com.lannoren.vms.data.repository.SecurityLeaveRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class LeaveApprovalsViewModel(
    private val repository: SecurityLeaveRepository
) : ViewModel() {

    private val _uiState = MutableStateFlow(LeaveApprovalsUiState())
    val uiState: StateFlow<LeaveApprovalsUiState> = _uiState.asStateFlow()

    /** The load in flight; a newer one cancels it, so a late answer can't overwrite the newer list. */
    private var loadJob: Job? = null

    init {
        load()
    }

    fun onFilterSelected(filter: LeaveApprovalFilter) {
        // The filter is stored before load() because the launched coroutine reads activeFilter
        // from the state to build the status.
        _uiState.update { it.copy(activeFilter = filter) }
        load()
    }

    fun load() {
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true, error = null) }
            // For example, APPROVED becomes "approved", while ALL passes an empty status straight
            // to approvalQueue.
            val status = when (_uiState.value.activeFilter) {
                LeaveApprovalFilter.PENDING  -> "pending"
                LeaveApprovalFilter.APPROVED -> "approved"
                LeaveApprovalFilter.REJECTED -> "rejected"
                LeaveApprovalFilter.ALL      -> ""
            }
            when (val result = repository.approvalQueue(status)) {
                is ApiResult.Success -> {
                    // The list comes from the data field of the response body held in result.data.
                    _uiState.update { it.copy(isLoading = false, leaves = result.data.data) }
                }
                is ApiResult.Error -> when {
                    result.isForbidden -> {
                        _uiState.update { it.copy(isLoading = false, isForbidden = true) }
                    }
                    // A 404 is shown as its own state rather than as an error.
                    result.isNotFound -> {
                        _uiState.update { it.copy(isLoading = false, isNotFound = true) }
                    }
                    else -> {
                        _uiState.update { it.copy(isLoading = false, error = result.message) }
                    }
                }
            }
        }
    }

    fun selectLeave(leave: SecurityLeaveDto?) {
        // Passing null closes the selection; either way the reject form, reason and action error
        // are reset so nothing carries over to the next request.
        _uiState.update { it.copy(selectedLeave = leave, isRejecting = false, rejectionReason = "", actionError = null) }
    }

    fun startReject() {
        _uiState.update { it.copy(isRejecting = true, rejectionReason = "", actionError = null) }
    }

    fun cancelReject() {
        _uiState.update { it.copy(isRejecting = false, rejectionReason = "", actionError = null) }
    }

    fun onRejectionReasonChange(value: String) {
        _uiState.update { it.copy(rejectionReason = value) }
    }

    fun approveSelected() {
        // Returns without doing anything when no request is selected; the selected leave is
        // captured before launching, so its id is the one sent.
        val leave = _uiState.value.selectedLeave ?: return
        viewModelScope.launch {
            _uiState.update { it.copy(isSubmitting = true, actionError = null) }
            when (val result = repository.approve(leave.id)) {
                is ApiResult.Success -> {
                    _uiState.update { it.copy(isSubmitting = false, selectedLeave = null) }
                    // Reloading refreshes the list under the current filter after the status
                    // change.
                    load()
                }
                is ApiResult.Error -> _uiState.update {
                    it.copy(isSubmitting = false, actionError = result.message)
                }
            }
        }
    }

    fun submitReject() {
        val leave = _uiState.value.selectedLeave ?: return
        // The reason is trimmed first, so "   " becomes blank and is refused locally without
        // calling the repository; the trimmed text is what gets sent.
        val reason = _uiState.value.rejectionReason.trim()
        if (reason.isBlank()) {
            _uiState.update { it.copy(actionError = "Please enter a reason for rejecting this request.") }
            return
        }
        viewModelScope.launch {
            _uiState.update { it.copy(isSubmitting = true, actionError = null) }
            when (val result = repository.reject(leave.id, reason)) {
                is ApiResult.Success -> {
                    _uiState.update { it.copy(isSubmitting = false, isRejecting = false, selectedLeave = null) }
                    load()
                }
                is ApiResult.Error -> _uiState.update {
                    it.copy(isSubmitting = false, actionError = result.message)
                }
            }
        }
    }
}
