/*
 * Fetches employee gate passes and visitor requests for the chosen filter in parallel, merges them
 * newest first, and drives approve or reject of one selected item. All screen state lives in one
 * MutableStateFlow exposed read-only, and every action writes a new copy through update. The
 * expected order is selectItem, then startApprove or startReject, reason edits, then
 * approveSelected or submitReject. A successful action clears the selection and calls load again,
 * and a failed one keeps the dialog open with actionError set.
 */
package com.lannoren.vms.ui.approvals

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lannoren.vms.data.network.ApiResult
import com.lannoren.vms.data.repository.GatePassApprovalSource
import com.lannoren.vms.data.repository.InstituteVisitRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/** Sort key off either kind's own submission timestamp. */
private fun ApprovalItem.sortKey(): String =
    when (this) {
        is ApprovalItem.Pass -> pass.createdAt ?: pass.expectedDeparture.orEmpty()
        is ApprovalItem.Visit -> visit.createdAt ?: visit.visitDate.orEmpty()
    }

/**
 * requiresApprovalReason is only copied into the initial state; startApprove and approveSelected
 * read the state copy, not this parameter.
 */
class GatePassApprovalsViewModel(
    private val repository: GatePassApprovalSource,
    private val instituteVisitRepository: InstituteVisitRepository,
    private val requiresApprovalReason: Boolean = false,
) : ViewModel() {

    private val _uiState = MutableStateFlow(
        GatePassApprovalsUiState(requiresApprovalReason = requiresApprovalReason),
    )
    /**
     * Read-only view for the UI; only this class writes through _uiState.
     */
    val uiState: StateFlow<GatePassApprovalsUiState> = _uiState.asStateFlow()

    /** The load in flight; a newer one cancels it, so a late answer can't overwrite the newer list. */
    private var loadJob: Job? = null

    init {
        // Runs at construction, so the first list uses the default PENDING filter.
        load()
    }

    fun onFilterSelected(filter: ApprovalFilter) {
        // The filter is stored before load runs, because load reads activeFilter from the state
        // when it starts.
        _uiState.update { it.copy(activeFilter = filter) }
        load()
    }

    fun load() {
        // A load in flight is cancelled before the new one starts.
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true, errorMessage = null) }
            // Both repositories receive the same status string; ALL sends an empty string.
            val status = when (_uiState.value.activeFilter) {
                ApprovalFilter.PENDING  -> "pending"
                ApprovalFilter.APPROVED -> "approved"
                ApprovalFilter.REJECTED -> "rejected"
                ApprovalFilter.ALL      -> ""
            }
            
            // Both requests start before either is awaited, so they run concurrently and awaiting
            // the passes first does not delay the visits.
            val gatePassesDef = async { repository.list(status) }
            val visitsDef = async { instituteVisitRepository.approvals(status) }

            val gatePassesRes = gatePassesDef.await()
            val visitsRes = visitsDef.await()

            // Only the gate pass result decides success or error; if the visit request fails, the
            // list holds just the passes and no error is set.
            when (gatePassesRes) {
                is ApiResult.Success -> {
                    val passItems = gatePassesRes.data.data.map { ApprovalItem.Pass(it) }
                    val visitItems = (visitsRes as? ApiResult.Success)?.data?.data?.map { ApprovalItem.Visit(it) } ?: emptyList()
                    
                    // Keys are compared as text, so the order is chronological only when
                    // timestamps share one format; an item lacking both fields gets an empty key
                    // and sorts last.
                    val combinedItems = (passItems + visitItems).sortedByDescending { it.sortKey() }

                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            items = combinedItems,
                        )
                    }
                }
                is ApiResult.Error -> {
                    // A forbidden response sets notPermitted and leaves the existing items
                    // untouched.
                    if (gatePassesRes.isForbidden) {
                        // A forbidden response keeps the previous items, and errorMessage stays
                        // null because it was cleared when loading began.
                        _uiState.update { it.copy(isLoading = false, notPermitted = true) }
                    } else {
                        _uiState.update {
                            it.copy(isLoading = false, errorMessage = gatePassesRes.message)
                        }
                    }
                }
            }
        }
    }

    fun selectItem(item: ApprovalItem?) {
        // Resets both reason drafts, both dialog flags and actionError, so nothing carries over
        // from the previously selected item; passing null closes the detail.
        _uiState.update {
            it.copy(
                selectedItem = item,
                isRejecting = false,
                rejectionReason = "",
                isApproving = false,
                approvalReason = "",
                actionError = null,
            )
        }
    }

    /**
     * Loads pending gate passes and selects the pass matching [gatePassId].
     * If it is not in the pending list, no item is selected.
     */
    fun selectPassById(gatePassId: Int) {
        // This runs outside loadJob, so load does not cancel it and it does not cancel a running
        // load; whichever finishes last sets items.
        viewModelScope.launch {
            // The filter is forced to PENDING so the chip matches the list fetched below.
            _uiState.update { it.copy(isLoading = true, errorMessage = null, activeFilter = ApprovalFilter.PENDING) }
            // Only gate passes are fetched here, so items is replaced with passes alone and
            // visitor requests are absent until the next load.
            when (val result = repository.list("pending")) {
                is ApiResult.Success -> {
                    _uiState.update { current ->
                        val matched = result.data.data.firstOrNull { it.id == gatePassId }
                        current.copy(
                            isLoading = false,
                            items = result.data.data.map { ApprovalItem.Pass(it) },
                            selectedItem = matched?.let { ApprovalItem.Pass(it) }
                        )
                    }
                }
                is ApiResult.Error -> {
                    if (result.isForbidden) {
                        _uiState.update { it.copy(isLoading = false, notPermitted = true) }
                    } else {
                        _uiState.update { it.copy(isLoading = false, errorMessage = result.message) }
                    }
                }
            }
        }
    }

    fun startReject() {
        _uiState.update {
            it.copy(isRejecting = true, rejectionReason = "", actionError = null)
        }
    }

    fun cancelReject() {
        _uiState.update {
            it.copy(isRejecting = false, rejectionReason = "", actionError = null)
        }
    }

    fun onRejectionReasonChange(value: String) {
        _uiState.update { it.copy(rejectionReason = value) }
    }

    fun startApprove() {
        if (!_uiState.value.requiresApprovalReason) {
            // With no reason required, approval is sent at once; the empty approvalReason is sent
            // as null.
            approveSelected()
            return
        }
        _uiState.update {
            it.copy(isApproving = true, approvalReason = "", actionError = null)
        }
    }

    fun cancelApprove() {
        _uiState.update {
            it.copy(isApproving = false, approvalReason = "", actionError = null)
        }
    }

    fun onApprovalReasonChange(value: String) {
        _uiState.update { it.copy(approvalReason = value) }
    }

    fun approveSelected() {
        // Without a selected item there is nothing to approve and nothing changes.
        val item = _uiState.value.selectedItem ?: return
        val state = _uiState.value
        // Surrounding spaces are dropped, so "  " becomes "" and is either rejected below or sent
        // to the repository as null.
        val reason = state.approvalReason.trim()
        // The reason check applies only when the state requires it; otherwise a blank reason is
        // allowed.
        if (state.requiresApprovalReason && reason.isBlank()) {
            _uiState.update { it.copy(actionError = "Please enter a reason for approving this request.") }
            return
        }
        viewModelScope.launch {
            _uiState.update { it.copy(isSubmittingAction = true, actionError = null) }
            // Each kind is routed to its own repository by the item's id.
            val result = when (item) {
                is ApprovalItem.Pass -> repository.approve(item.pass.id, if (reason.isBlank()) null else reason)
                is ApprovalItem.Visit -> instituteVisitRepository.approve(item.visit.id, if (reason.isBlank()) null else reason)
            }
            when (result) {
                is ApiResult.Success -> {
                    _uiState.update {
                        it.copy(
                            selectedItem = null,
                            isApproving = false,
                            isSubmittingAction = false,
                        )
                    }
                    // Reloading with the current filter refreshes the list, so under PENDING the
                    // approved item no longer appears.
                    load()
                }
                is ApiResult.Error -> {
                    // On failure the selection and dialog stay open so the user can retry; only
                    // the submit flag is cleared.
                    _uiState.update {
                        it.copy(isSubmittingAction = false, actionError = result.message)
                    }
                }
            }
        }
    }

    fun submitReject() {
        val item = _uiState.value.selectedItem ?: return
        val reason = _uiState.value.rejectionReason.trim()
        // Unlike approval, rejection always requires a non-blank reason.
        if (reason.isBlank()) {
            _uiState.update {
                it.copy(actionError = "Please enter a reason for rejecting this request.")
            }
            return
        }
        viewModelScope.launch {
            _uiState.update { it.copy(isSubmittingAction = true, actionError = null) }
            val result = when (item) {
                is ApprovalItem.Pass -> repository.reject(item.pass.id, reason)
                is ApprovalItem.Visit -> instituteVisitRepository.reject(item.visit.id, reason)
            }
            when (result) {
                is ApiResult.Success -> {
                    _uiState.update {
                        it.copy(
                            selectedItem = null,
                            isRejecting = false,
                            isSubmittingAction = false,
                        )
                    }
                    // Same refresh as after approval, using the filter still active.
                    load()
                }
                is ApiResult.Error -> {
                    _uiState.update {
                        it.copy(isSubmittingAction = false, actionError = result.message)
                    }
                }
            }
        }
    }
}
