/*
 * Backs a visitor log screen by keeping one immutable VisitorLogUiState in a StateFlow and
 * replacing it through copy on every change. Changing the search or filter updates the state and
 * then calls load, which fetches the matching visitors from VisitorLogRepository. Revoking works
 * on the selected visitor: it looks up the pass by visitor code, revokes it with the returned
 * payload, then reloads the list.
 */
package com.lannoren.vms.ui.log

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lannoren.vms.data.api.dto.GuardRoles
import com.lannoren.vms.data.api.dto.VisitorDto
import com.lannoren.vms.data.network.ApiResult
import com.lannoren.vms.data.repository.AuthRepository
import com.lannoren.vms.data.repository.ScannerRepository
import com.lannoren.vms.data.repository.VisitorLogRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class VisitorLogViewModel(
    private val visitorLogRepository: VisitorLogRepository,
    private val scannerRepository: ScannerRepository,
    authRepository: AuthRepository,
) : ViewModel() {
    /**
     * The admin flag is computed once, from the role signed in when the view model is built, and
     * isn't refreshed later.
     */
    private val _uiState = MutableStateFlow(VisitorLogUiState(isAdmin = authRepository.signedInRole in setOf(GuardRoles.ADMIN, GuardRoles.SECURITY_ADMIN)))
    val uiState: StateFlow<VisitorLogUiState> = _uiState.asStateFlow()

    /** The load in flight; a newer one cancels it, so a late answer can't overwrite the newer list. */
    private var loadJob: Job? = null

    init {
        load()
    }

    fun onSearchChange(value: String) {
        _uiState.update { it.copy(search = value) }
        // Each search edit starts a fresh load, and the previous request is cancelled.
        load()
    }

    fun onFilterSelected(filter: LogFilter) {
        _uiState.update { it.copy(activeFilter = filter) }
        load()
    }

    fun selectVisitor(visitor: VisitorDto?) {
        _uiState.update { it.copy(selectedVisitor = visitor, actionMessage = null) }
    }

    /**
     * Each call starts its own request, cancelling the one before, and reads the filter and search
     * from the state at that moment.
     */
    fun load() {
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true, loadError = null) }
            // Read after the loading flag is set so the request uses the filter and search current
            // at launch.
            val state = _uiState.value
            // For example, PENDING sends no date and status "pending", while TODAY sends date
            // "today" and no status.
            val (scope, status) = when (state.activeFilter) {
                LogFilter.TODAY -> "today" to null
                LogFilter.ALL -> null to null
                LogFilter.PENDING -> null to "pending"
                LogFilter.APPROVED -> null to "approved"
            }
            // A search of "  ab " is sent as "ab", and a blank search is sent as null so no search
            // term is applied.
            when (val result = visitorLogRepository.visitors(date = scope, status = status, search = state.search.trim().ifBlank { null })) {
                is ApiResult.Success -> _uiState.update { it.copy(isLoading = false, visitors = result.data.data) }
                is ApiResult.Error -> if (result.isForbidden) {
                    // A forbidden answer sets only the flag, leaving loadError null and the
                    // previous visitor list in place.
                    _uiState.update { it.copy(isLoading = false, isForbidden = true) }
                } else {
                    _uiState.update { it.copy(isLoading = false, loadError = result.message) }
                }
            }
        }
    }

    fun revokeSelected() {
        // Does nothing when no visitor is selected.
        val visitor = _uiState.value.selectedVisitor ?: return
        viewModelScope.launch {
            _uiState.update { it.copy(isRevoking = true, actionMessage = null) }
            // The revoke call needs the pass payload, so look it up by visitor code first.
            val lookup = scannerRepository.lookup(visitor.visitorCode)
            // On a failed lookup, its message is shown and no revoke is attempted.
            if (lookup !is ApiResult.Success) {
                _uiState.update { it.copy(isRevoking = false, actionMessage = (lookup as ApiResult.Error).message) }
                return@launch
            }
            when (val result = scannerRepository.revokePass(lookup.data.payload)) {
                is ApiResult.Success -> {
                    // The fallback text is used when the server returns no message.
                    _uiState.update { it.copy(selectedVisitor = null, isRevoking = false, actionMessage = result.data.message ?: "Pass revoked.") }
                    // Reloads with the current filter so the list shows the revoked pass.
                    load()
                }
                is ApiResult.Error -> _uiState.update { it.copy(isRevoking = false, actionMessage = result.message) }
            }
        }
    }
}
