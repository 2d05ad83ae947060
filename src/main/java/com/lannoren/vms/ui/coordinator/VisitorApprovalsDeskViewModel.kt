/*
 * Runs a desk where staff list visitors by approval status and search text, then approve or reject
 * one of them. All screen state lives in one immutable UI state held in a MutableStateFlow, and
 * every action replaces it with a modified copy through update. Changing the filter or the search
 * reloads the list and cancels any earlier load. Approve and reject read the selected visitor and
 * the typed reason from that state, call the repository, and on success clear the selection and
 * reload. A constructor flag decides whether approving needs a reason, while rejecting needs one
 * in every case.
 */
package com.lannoren.vms.ui.coordinator

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lannoren.vms.data.api.dto.VisitorDto
import com.lannoren.vms.data.network.ApiResult
import com.lannoren.vms.data.repository.AdminVisitorApprovalRepository
import com.lannoren.vms.ui.myvisitors.ActionMode
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * requiresApprovalReason decides whether startApprove submits at once or first opens reason entry,
 * and whether submitApprove accepts a blank reason.
 */
class VisitorApprovalsDeskViewModel(
    private val repository: AdminVisitorApprovalRepository,
    private val requiresApprovalReason: Boolean
) : ViewModel() {

    private val _uiState = MutableStateFlow(VisitorApprovalsDeskUiState())
    val uiState: StateFlow<VisitorApprovalsDeskUiState> = _uiState.asStateFlow()

    /** The load in flight; a newer one cancels it, so a late answer can't overwrite the newer list. */
    private var loadJob: Job? = null

    /**
     * The first list is fetched as soon as the view model is created, using the state's default
     * filter and search.
     */
    init { load() }

    fun onFilterSelected(filter: VisitorApprovalFilter) {
        _uiState.update { it.copy(activeFilter = filter) }
        load()
    }

    fun onSearchChange(value: String) {
        _uiState.update { it.copy(search = value) }
        load()
    }

    fun load() {
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true, errorMessage = null) }
            // The filter is read from the current state, so the newest selection is used; ALL maps
            // to null, which passes no status to the repository.
            val filter = when (_uiState.value.activeFilter) {
                VisitorApprovalFilter.PENDING -> "pending"
                VisitorApprovalFilter.APPROVED -> "approved"
                VisitorApprovalFilter.REJECTED -> "rejected"
                VisitorApprovalFilter.ALL -> null
            }
            // Surrounding spaces are trimmed and a blank result becomes null, so " Ann " sends
            // "Ann" and "   " sends null.
            val search = _uiState.value.search.trim().takeIf { it.isNotBlank() }
            when (val result = repository.list(filter, search)) {
                is ApiResult.Success -> {
                    val body = result.data
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            visitors = body.data,
                            statsPending = body.stats.pending,
                            statsToday = body.stats.today,
                            statsOnCampus = body.stats.onCampus
                        )
                    }
                }
                is ApiResult.Error -> {
                    // A forbidden response sets notPermitted instead of an error message, and
                    // errorMessage stays null.
                    if (result.isForbidden) {
                        _uiState.update { it.copy(isLoading = false, notPermitted = true) }
                    } else {
                        _uiState.update { it.copy(isLoading = false, errorMessage = result.message) }
                    }
                }
            }
        }
    }

    fun selectVisitor(visitor: VisitorDto?) {
        // Choosing a visitor, or clearing with null, also resets any half-entered action, so a
        // reason typed for one visitor is not carried over to the next.
        _uiState.update { it.copy(selectedVisitor = visitor, actionMode = null, actionReason = "", actionError = null) }
    }

    fun startApprove() {
        // Without the reason requirement, approving skips the reason step and submits straight
        // away.
        if (!requiresApprovalReason) {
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

    fun submitApprove() {
        // With no visitor selected, the call does nothing.
        val visitor = _uiState.value.selectedVisitor ?: return
        val reason = _uiState.value.actionReason.trim()
        if (requiresApprovalReason && reason.isBlank()) {
            _uiState.update { it.copy(actionError = "Please enter a reason for approving this visitor.") }
            return
        }
        viewModelScope.launch {
            _uiState.update { it.copy(isSubmittingAction = true, actionError = null) }
            // An optional reason left blank is sent as null instead of an empty string.
            when (val result = repository.approve(visitor.id, reason.takeIf { it.isNotBlank() })) {
                is ApiResult.Success -> {
                    // Clearing the selection and action mode closes the action, and the reload
                    // refreshes the list and stats so the decided visitor moves out of its old
                    // status.
                    _uiState.update { it.copy(isSubmittingAction = false, selectedVisitor = null, actionMode = null) }
                    load()
                }
                is ApiResult.Error -> {
                    // The selection and action mode are kept on failure so the user can see the
                    // message and retry.
                    _uiState.update { it.copy(isSubmittingAction = false, actionError = result.message) }
                }
            }
        }
    }

    fun submitReject() {
        val visitor = _uiState.value.selectedVisitor ?: return
        val reason = _uiState.value.actionReason.trim()
        // Unlike approval, a rejection reason is required whatever the constructor flag is.
        if (reason.isBlank()) {
            _uiState.update { it.copy(actionError = "Please enter a reason for rejecting this visitor.") }
            return
        }
        viewModelScope.launch {
            _uiState.update { it.copy(isSubmittingAction = true, actionError = null) }
            // The trimmed reason is sent, so leading and trailing spaces never reach the
            // repository.
            when (val result = repository.reject(visitor.id, reason)) {
                is ApiResult.Success -> {
                    _uiState.update { it.copy(isSubmittingAction = false, selectedVisitor = null, actionMode = null) }
                    load()
                }
                is ApiResult.Error -> {
                    _uiState.update { it.copy(isSubmittingAction = false, actionError = result.message) }
                }
            }
        }
    }
}
