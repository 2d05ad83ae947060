/*
 * Drives the student leave screen by holding one StudentLeavesUiState in a state flow that each
 * action replaces with an updated copy. Construction starts a load, which fetches the leave list
 * and then the apply-eligibility flags in sequence within one coroutine. Selecting a leave opens
 * it and clears any banner message. Withdrawing calls the repository and, on success, closes the
 * selection and reloads. Failures show through errorMessage, except a failed eligibility fetch,
 * which is ignored.
 */
package com.lannoren.vms.ui.student

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lannoren.vms.data.api.dto.StudentLeaveDto
import com.lannoren.vms.data.network.ApiResult
import com.lannoren.vms.data.repository.StudentRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class StudentLeavesViewModel(
    private val repository: StudentRepository,
) : ViewModel() {

    private val _uiState = MutableStateFlow(StudentLeavesUiState())
    val uiState: StateFlow<StudentLeavesUiState> = _uiState.asStateFlow()

    init {
        load()
    }

    fun load() {
        viewModelScope.launch {
            // Clears only errorMessage, so a withdraw confirmation held in message survives the
            // reload.
            _uiState.update { it.copy(isLoading = true, errorMessage = null) }

            when (val result = repository.myLeaves()) {
                is ApiResult.Success -> _uiState.update { state ->
                    val leaves = result.data.data
                    state.copy(
                        isLoading = false,
                        leaves = leaves,
                        // Keep the open leave in sync with the refreshed list, or drop it if gone
                        selected = state.selected?.let { open -> leaves.find { it.id == open.id } },
                    )
                }
                is ApiResult.Error -> _uiState.update {
                    it.copy(
                        isLoading = false,
                        errorMessage = if (result.isNotFound) LEAVE_SERVER_NOT_UPDATED else result.message,
                    )
                }
            }

            // Runs after the list call whatever that call's outcome was.
            when (val meta = repository.leaveMeta()) {
                is ApiResult.Success -> _uiState.update {
                    it.copy(
                        hasCompletedEmergencyInfo = meta.data.hasCompletedEmergencyInfo,
                        needsHostelSelection = meta.data.needsHostelSelection,
                    )
                }
                is ApiResult.Error -> Unit
            }
        }
    }

    fun select(leave: StudentLeaveDto?) {
        _uiState.update { it.copy(selected = leave, message = null) }
    }

    fun withdraw(leave: StudentLeaveDto, reason: String?) {
        viewModelScope.launch {
            _uiState.update { it.copy(isWithdrawing = true, errorMessage = null) }
            when (val result = repository.withdrawLeave(leave.id, reason)) {
                is ApiResult.Success -> {
                    val message = result.data.message ?: "Leave withdrawn."
                    _uiState.update {
                        it.copy(isWithdrawing = false, selected = null, message = message)
                    }
                    // Starts a separate coroutine; message is kept through it because load never
                    // resets that field.
                    load()
                }
                is ApiResult.Error -> _uiState.update {
                    it.copy(isWithdrawing = false, errorMessage = result.message)
                }
            }
        }
    }
}

const val LEAVE_SERVER_NOT_UPDATED =
    "Leave requests need the latest server update. Please ask your institute administration."
