/*
 * Holds the state of a visitor list and one opened visitor, and runs approve and reject actions on
 * that visitor. All state sits in one MutableStateFlow exposed read-only, and every event replaces
 * it with an updated copy. Changing the filter or search reloads the list from the repository.
 * Selecting a visitor fetches its detail, which decides whether approving is allowed and whether
 * it needs a reason. A successful approve or reject closes the detail and reloads the list.
 */
package com.lannoren.vms.ui.myvisitors

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lannoren.vms.data.api.dto.VisitorDto
import com.lannoren.vms.data.network.ApiResult
import com.lannoren.vms.data.repository.MyVisitorRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class MyVisitorsViewModel(private val repository: MyVisitorRepository) : ViewModel() {

    /**
     * Changes go through update with copy, which retries on concurrent writes, so coroutines
     * finishing at once don't lose each other's fields.
     */
    private val _uiState = MutableStateFlow(MyVisitorsUiState())
    val uiState: StateFlow<MyVisitorsUiState> = _uiState.asStateFlow()

    /** The load in flight; a newer one cancels it, so a late answer can't overwrite the newer list. */
    private var loadJob: Job? = null

    /**
     * The first load runs with the default state's filter and an empty search.
     */
    init { load() }

    fun onFilterSelected(filter: MyVisitorFilter) {
        _uiState.update { it.copy(activeFilter = filter) }
        load()
    }

    fun onSearchChange(value: String) {
        _uiState.update { it.copy(search = value) }
        load()
    }

    /**
     * The state is read after the loading flag is set, so the request uses the newest filter and
     * search. For example, a search of "  ann " is sent as "ann", and "   " becomes null, so no
     * search is applied.
     */
    fun load() {
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true, errorMessage = null) }
            val state = _uiState.value
            // Pre-approved visitors are filtered by badge, the others by status.
            val (status, badge) = when (state.activeFilter) {
                MyVisitorFilter.PENDING -> "pending" to null
                MyVisitorFilter.APPROVED -> "approved" to null
                MyVisitorFilter.REJECTED -> "rejected" to null
                MyVisitorFilter.PRE_APPROVED -> null to "pre_approved"
            }
            when (val result = repository.list(status, badge, state.search.trim().ifBlank { null })) {
                is ApiResult.Success -> {
                    _uiState.update {
                        it.copy(isLoading = false, visitors = result.data.data)
                    }
                }
                is ApiResult.Error -> {
                    // A forbidden answer sets the role flag rather than a message; errorMessage
                    // stays null because it was cleared when the load started.
                    if (result.isForbidden) {
                        _uiState.update { it.copy(isLoading = false, notAvailableForRole = true) }
                    } else {
                        _uiState.update { it.copy(isLoading = false, errorMessage = result.message) }
                    }
                }
            }
        }
    }

    /**
     * The list item is shown at once while the full detail loads. The action fields are reset so a
     * reason typed for an earlier visitor doesn't carry over, and approval stays off until the
     * detail allows it.
     */
    fun selectVisitor(visitor: VisitorDto) {
        _uiState.update {
            it.copy(
                selectedVisitor = visitor,
                isLoadingDetail = true,
                canApprove = false,
                requiresApprovalReason = false,
                actionMode = null,
                actionReason = "",
                actionError = null,
            )
        }
        loadDetail(visitor.id)
    }

    /**
     * Used when only an id is known; the earlier selectedVisitor stays until the detail arrives.
     */
    fun selectVisitorById(visitorId: Int) {
        _uiState.update {
            it.copy(
                isLoadingDetail = true,
                canApprove = false,
                requiresApprovalReason = false,
                actionMode = null,
                actionReason = "",
                actionError = null,
            )
        }
        loadDetail(visitorId)
    }

    private fun loadDetail(visitorId: Int) {
        // Unlike load, this job is not kept or cancelled, so whichever detail request answers last
        // sets the selected visitor.
        viewModelScope.launch {
            when (val result = repository.show(visitorId)) {
                is ApiResult.Success -> {
                    _uiState.update {
                        it.copy(
                            isLoadingDetail = false,
                            selectedVisitor = result.data.visitor,
                            canApprove = result.data.canApprove,
                            requiresApprovalReason = result.data.requiresApprovalReason,
                        )
                    }
                }
                is ApiResult.Error -> {
                    // A detail error is shown as an action error, and the visitor set before the
                    // request stays selected.
                    _uiState.update { it.copy(isLoadingDetail = false, actionError = result.message) }
                }
            }
        }
    }

    /**
     * The reason and action error are left as they are; the next select or start call resets them.
     */
    fun dismissDetail() {
        _uiState.update {
            it.copy(
                selectedVisitor = null,
                actionMode = null,
            )
        }
    }

    fun startApprove() {
        // With no reason required, approving happens right away and the reason input is never
        // opened.
        if (!_uiState.value.requiresApprovalReason) {
            submitApprove()
            return
        }
        _uiState.update { it.copy(actionMode = ActionMode.APPROVE, actionReason = "", actionError = null) }
    }

    fun startReject() {
        _uiState.update { it.copy(actionMode = ActionMode.REJECT, actionReason = "", actionError = null) }
    }

    fun cancelAction() {
        _uiState.update { it.copy(actionMode = null, actionReason = "", actionError = null) }
    }

    fun onReasonChange(value: String) {
        _uiState.update { it.copy(actionReason = value) }
    }

    /**
     * Does nothing without a selected visitor. The reason is trimmed, and a blank reason is sent
     * as null; for example, an empty reason with no reason required calls approve(id, null).
     */
    fun submitApprove() {
        val visitor = _uiState.value.selectedVisitor ?: return
        val reason = _uiState.value.actionReason.trim()
        if (_uiState.value.requiresApprovalReason && reason.isBlank()) {
            _uiState.update { it.copy(actionError = "Please enter a reason for approving this visitor.") }
            return
        }
        viewModelScope.launch {
            _uiState.update { it.copy(isSubmittingAction = true, actionError = null) }
            when (val result = repository.approve(visitor.id, reason.ifBlank { null })) {
                is ApiResult.Success -> {
                    // The list is reloaded because the visitor's new status may no longer match
                    // the active filter.
                    _uiState.update { it.copy(isSubmittingAction = false, actionMode = null, selectedVisitor = null) }
                    load()
                }
                is ApiResult.Error -> {
                    _uiState.update { it.copy(isSubmittingAction = false, actionError = result.message) }
                }
            }
        }
    }

    /**
     * Unlike approving, rejecting always needs a non-blank reason.
     */
    fun submitReject() {
        val visitor = _uiState.value.selectedVisitor ?: return
        val reason = _uiState.value.actionReason.trim()
        if (reason.isBlank()) {
            _uiState.update { it.copy(actionError = "Please enter a reason for rejecting this visitor.") }
            return
        }
        viewModelScope.launch {
            _uiState.update { it.copy(isSubmittingAction = true, actionError = null) }
            when (val result = repository.reject(visitor.id, reason)) {
                is ApiResult.Success -> {
                    _uiState.update { it.copy(isSubmittingAction = false, actionMode = null, selectedVisitor = null) }
                    load()
                }
                is ApiResult.Error -> {
                    _uiState.update { it.copy(isSubmittingAction = false, actionError = result.message) }
                }
            }
        }
    }
}
