/*
 * Holds the password-change form in one MutableStateFlow and exposes it read-only. Each field
 * setter copies the state with the new value and clears errorMessage. submit first checks the
 * fields locally, then calls AccountRepository.updatePassword in viewModelScope. It maps
 * ApiResult.Success to succeeded and ApiResult.Error to that error's message.
 */
package com.lannoren.vms.ui.profile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lannoren.vms.data.network.ApiResult
import com.lannoren.vms.data.repository.AccountRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

data class ChangePasswordUiState(
    val currentPassword: String = "",
    val newPassword: String = "",
    val confirmPassword: String = "",
    val isSaving: Boolean = false,
    val errorMessage: String? = null,
    val succeeded: Boolean = false,
)

class ChangePasswordViewModel(private val accountRepository: AccountRepository) : ViewModel() {
    private val _uiState = MutableStateFlow(ChangePasswordUiState())
    val uiState: StateFlow<ChangePasswordUiState> = _uiState.asStateFlow()

    fun onCurrentPasswordChange(value: String) = _uiState.update { it.copy(currentPassword = value, errorMessage = null) }
    fun onNewPasswordChange(value: String) = _uiState.update { it.copy(newPassword = value, errorMessage = null) }
    fun onConfirmPasswordChange(value: String) = _uiState.update { it.copy(confirmPassword = value, errorMessage = null) }

    fun submit() {
        // The snapshot is taken once, so the values checked here are the ones sent to the
        // repository, even if a field changes while the request runs.
        val s = _uiState.value
        val error = when {
            // isBlank also catches whitespace-only input. A blank confirmPassword with a non-blank
            // newPassword fails the mismatch check on the next branch.
            s.currentPassword.isBlank() || s.newPassword.isBlank() -> "Enter your current and new password."
            s.newPassword != s.confirmPassword -> "The new passwords do not match."
            else -> null
        }
        // Returning the Unit result of update exits before the coroutine launches, so a failed
        // check never reaches the repository.
        if (error != null) return _uiState.update { it.copy(errorMessage = error) }
        viewModelScope.launch {
            _uiState.update { it.copy(isSaving = true, errorMessage = null) }
            when (val result = accountRepository.updatePassword(s.currentPassword, s.newPassword)) {
                is ApiResult.Success -> _uiState.update { it.copy(isSaving = false, succeeded = true) }
                is ApiResult.Error -> _uiState.update { it.copy(isSaving = false, errorMessage = result.message) }
            }
        }
    }
}
