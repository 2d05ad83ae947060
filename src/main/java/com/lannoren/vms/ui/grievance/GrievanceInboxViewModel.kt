/*
 * Drives the grievance inbox screen by holding one GrievanceInboxUiState in a StateFlow and
 * changing it only through copy updates. load fetches the list for the current filter and search.
 * open fetches one grievance's detail into the sheet. forward, comment and updateStatus all go
 * through act, which sends the action for the selected grievance, writes back the returned
 * grievance and history, then reloads the list. List errors land in errorMessage and sheet errors
 * in detailError, both worded by inboxMessage.
 */
package com.lannoren.vms.ui.grievance

import com.lannoren.vms.data.api.dto.ValueLabelDto
import com.lannoren.vms.data.network.ApiResult
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lannoren.vms.data.api.dto.GrievanceActionResponse
import com.lannoren.vms.data.api.dto.GrievanceDto
import com.lannoren.vms.data.repository.GrievanceRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** Status filters offered by the inbox; "" = no filter (all statuses). */
val GRIEVANCE_STATUS_FILTERS: List<ValueLabelDto> = listOf(
    ValueLabelDto("", "All"),
    ValueLabelDto("pending", "With the rector"),
    ValueLabelDto("forwarded", "With the owner"),
    ValueLabelDto("in_progress", "In progress"),
    ValueLabelDto("resolved", "Resolved"),
)

/** Maps an inbox scope 404/403 to a clear, actionable message (rather than the raw server error). */
fun ApiResult.Error.inboxMessage(): String = when {
    // Not-found is checked before forbidden, so a result flagged as both gets the not-found text.
    isNotFound -> GRIEVANCE_SERVER_NOT_UPDATED
    isForbidden -> "You are not a hostel rector or a grievance category owner, so this inbox is empty for you."
    else -> message
}

class GrievanceInboxViewModel(private val repository: GrievanceRepository) : ViewModel() {

    private val _uiState = MutableStateFlow(GrievanceInboxUiState())
    val uiState: StateFlow<GrievanceInboxUiState> = _uiState.asStateFlow()

    /** The load in flight; a newer one cancels it, so a late answer can't overwrite the newer list. */
    private var loadJob: Job? = null

    init {
        load()
    }

    /**
     * Filter and search are read once, before launching, so the request uses the values at call
     * time.
     */
    fun load() {
        val state = _uiState.value
        // Cancelling first means only the latest load can write grievances and the role flags.
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true, errorMessage = null) }
            when (val result = repository.inbox(status = state.statusFilter, search = state.search)) {
                is ApiResult.Success -> _uiState.update {
                    it.copy(
                        isLoading = false,
                        grievances = result.data.data,
                        isRector = result.data.meta?.isRector ?: it.isRector,
                        isCategoryOwner = result.data.meta?.isCategoryOwner ?: it.isCategoryOwner
                    )
                }
                is ApiResult.Error -> _uiState.update { it.copy(isLoading = false, errorMessage = result.inboxMessage()) }
            }
        }
    }

    fun onStatusFilterChange(value: String) {
        _uiState.update { it.copy(statusFilter = value) }
        load()
    }

    /**
     * Typing only stores the text; no request is sent until onSearchSubmit.
     */
    fun onSearchChange(value: String) = _uiState.update { it.copy(search = value) }

    fun onSearchSubmit() = load()

    /**
     * Passing null closes the sheet. Every detail field is reset so the last grievance's history,
     * owners or statuses never show under a new one, and isLoadingDetail turns on only when a
     * grievance is given.
     */
    fun open(grievance: GrievanceDto?) {
        _uiState.update {
            it.copy(
                message = null,
                selected = grievance,
                history = emptyList(),
                owners = emptyList(),
                canForward = false,
                statuses = emptyList(),
                isLoadingDetail = grievance != null,
                detailError = null
            )
        }
        if (grievance != null) {
            viewModelScope.launch {
                when (val result = repository.show(grievance.id)) {
                    is ApiResult.Success -> _uiState.update {
                        // Ignore the response if another grievance was opened meanwhile.
                        if (it.selected?.id == grievance.id) {
                            it.copy(
                                selected = result.data.grievance,
                                history = result.data.history,
                                owners = result.data.owners,
                                canForward = result.data.canForward,
                                statuses = result.data.statuses,
                                isLoadingDetail = false
                            )
                        } else it
                    }
                    is ApiResult.Error -> _uiState.update {
                        it.copy(isLoadingDetail = false, detailError = result.inboxMessage())
                    }
                }
            }
        }
    }

    fun forward(comment: String) {
        // Does nothing when no grievance is open; the id is captured before the request runs.
        val grievance = _uiState.value.selected ?: return
        act { repository.forward(grievance.id, comment) }
    }

    fun comment(comment: String, visibleToStudent: Boolean) {
        val grievance = _uiState.value.selected ?: return
        act { repository.comment(grievance.id, comment, visibleToStudent) }
    }

    fun updateStatus(status: String, comment: String?) {
        val grievance = _uiState.value.selected ?: return
        act { repository.updateStatus(grievance.id, status, comment) }
    }

    /**
     * Shared path for all three actions: isActing stays true while the request runs, and an
     * earlier detail error is cleared at the start.
     */
    private fun act(block: suspend () -> ApiResult<GrievanceActionResponse>) {
        viewModelScope.launch {
            _uiState.update { it.copy(isActing = true, detailError = null) }
            when (val result = block()) {
                is ApiResult.Success -> {
                    _uiState.update {
                        // canForward can only drop, never rise: it stays true only if it already
                        // was and the returned status is still "pending". For example, a returned
                        // status of "forwarded" turns it false, while a comment on a pending
                        // grievance keeps it true.
                        it.copy(
                            isActing = false,
                            selected = result.data.grievance,
                            history = result.data.history,
                            message = result.data.message,
                            canForward = it.canForward && result.data.grievance.status == "pending"
                        )
                    }
                    // The list reloads with the current filter, so a grievance whose status
                    // changed may drop out of the filtered list while it stays open in the sheet.
                    load()
                }
                is ApiResult.Error -> _uiState.update { it.copy(isActing = false, detailError = result.inboxMessage()) }
            }
        }
    }

    /**
     * Clears all three message fields at once, whichever one is showing.
     */
    fun dismissMessage() = _uiState.update { it.copy(message = null, errorMessage = null, detailError = null) }
}
