/*
 * Exposes the student gate pass screen as one StateFlow and fills it from StudentRepository.
 * Construction calls load, which fetches the pass list and then the requirement meta in a single
 * coroutine. select, loadQrWithLocation and withdraw act on a chosen pass, and withdraw reloads
 * the list on success. Every change goes through update, so overlapping coroutines each edit the
 * latest state.
 */
package com.lannoren.vms.ui.student

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.lannoren.vms.data.api.dto.StudentGatePassDto
import com.lannoren.vms.data.network.ApiResult
import com.lannoren.vms.data.repository.StudentRepository
import com.lannoren.vms.ui.scan.ScanFix

import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class StudentPassesViewModel(
    private val repository: StudentRepository,
) : ViewModel() {

    private val _uiState = MutableStateFlow(StudentPassesUiState())
    val uiState: StateFlow<StudentPassesUiState> = _uiState.asStateFlow()

    init { load() }

    fun load() {
        viewModelScope.launch {
            // Clears any earlier error; isLoading matters on reloads, since the initial state
            // already has it true.
            _uiState.update { it.copy(isLoading = true, errorMessage = null) }
            // The meta call below runs whether this call succeeds or fails.
            when (val r = repository.myGatePasses()) {
                is ApiResult.Success -> _uiState.update { it.copy(isLoading = false, passes = r.data.data) }
                is ApiResult.Error   -> _uiState.update { it.copy(isLoading = false, errorMessage = r.message) }
            }
            // Fetch gate pass requirements
            when (val meta = repository.gatePassMeta()) {
                is ApiResult.Success -> _uiState.update {
                    // On meta failure the flags keep their current values, which start out
                    // permissive.
                    it.copy(
                        hasCompletedEmergencyInfo = meta.data.hasCompletedEmergencyInfo,
                        needsHostelSelection      = meta.data.needsHostelSelection
                    )
                }
                is ApiResult.Error -> Unit // Non-fatal
            }
        }
    }

    fun select(pass: StudentGatePassDto?) { _uiState.update { it.copy(selected = pass, message = null) } }

    fun loadQrWithLocation(fix: ScanFix) {
        // Without a selection no request is made; the pass is captured here, so later selection
        // changes do not retarget this request.
        val selected = _uiState.value.selected ?: return
        viewModelScope.launch {
            // Success replaces the selected pass with the returned one and leaves the passes list
            // untouched.
            when (val response = repository.showGatePass(selected.id, fix)) {
                is ApiResult.Success -> _uiState.update { it.copy(selected = response.data.gatePass) }
                is ApiResult.Error -> _uiState.update { it.copy(errorMessage = response.message) }
            }
        }
    }

    /**
     * Withdraw a pending gate pass request.
     * On success: clears the selected pass and refreshes the list.
     */
    fun withdraw(pass: StudentGatePassDto, reason: String?) {
        viewModelScope.launch {
            _uiState.update { it.copy(isWithdrawing = true, errorMessage = null) }
            when (val r = repository.withdrawGatePass(pass.id, reason)) {
                is ApiResult.Success -> {
                    _uiState.update {
                        // selected is cleared so the withdrawn pass no longer shows; load then
                        // launches its own coroutine to refetch the list.
                        it.copy(
                            isWithdrawing = false,
                            selected      = null,
                            message       = r.data.message
                        )
                    }
                    // Refresh the list
                    load()
                }
                is ApiResult.Error -> _uiState.update {
                    // selected stays set on failure, so the same pass can be withdrawn again.
                    it.copy(isWithdrawing = false, errorMessage = r.message)
                }
            }
        }
    }

    fun dismissMessage() { _uiState.update { it.copy(errorMessage = null, message = null) } }
}
