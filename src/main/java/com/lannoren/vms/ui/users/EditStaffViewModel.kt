package com.lannoren.vms.ui.users

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lannoren.vms.data.api.dto.UserSummaryDto
import com.lannoren.vms.data.network.ApiResult
import com.lannoren.vms.data.repository.UserManagementRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class EditStaffViewModel(
    private val repository: UserManagementRepository,
    private val userId: Int,
) : ViewModel() {

    private val _uiState = MutableStateFlow(EditStaffUiState())
    val uiState: StateFlow<EditStaffUiState> = _uiState.asStateFlow()

    init {
        viewModelScope.launch {
            when (val r = repository.show(userId)) {
                is ApiResult.Success -> show(r.data.user)
                is ApiResult.Error -> _uiState.update { it.copy(isLoading = false, notFound = r.isNotFound, saveError = r.message) }
            }
        }
    }

    private fun show(user: UserSummaryDto) = _uiState.update {
        it.copy(
            isLoading = false, name = user.name, email = user.email, phone = user.phone.orEmpty(),
            designation = user.designation.orEmpty(), isActive = user.isActive,
        )
    }

    fun onNameChange(value: String) = _uiState.update { it.copy(name = value, saved = false) }
    fun onEmailChange(value: String) = _uiState.update { it.copy(email = value, saved = false) }
    fun onPhoneChange(value: String) = _uiState.update { it.copy(phone = value, saved = false) }
    fun onDesignationChange(value: String) = _uiState.update { it.copy(designation = value, saved = false) }
    fun onNewPasswordChange(value: String) = _uiState.update { it.copy(newPassword = value, resetPasswordSucceeded = false) }
    fun onConfirmPasswordChange(value: String) = _uiState.update { it.copy(confirmPassword = value, resetPasswordSucceeded = false) }

    fun save() {
        val s = _uiState.value
        viewModelScope.launch {
            _uiState.update { it.copy(isSaving = true, saveError = null, saved = false) }
            when (val r = repository.update(userId, s.name.trim(), s.email.trim(), s.phone.trim(), s.designation.trim(), s.isActive)) {
                is ApiResult.Success -> _uiState.update { it.copy(isSaving = false, saved = true) }
                is ApiResult.Error -> _uiState.update { it.copy(isSaving = false, saveError = r.message) }
            }
        }
    }

    fun toggleActive() {
        viewModelScope.launch {
            _uiState.update { it.copy(isSaving = true, saveError = null) }
            when (val r = repository.toggleActive(userId)) {
                is ApiResult.Success -> _uiState.update { it.copy(isSaving = false, isActive = r.data.user?.isActive ?: !it.isActive) }
                is ApiResult.Error -> _uiState.update { it.copy(isSaving = false, saveError = r.message) }
            }
        }
    }

    fun resetPassword() {
        val s = _uiState.value
        if (s.newPassword != s.confirmPassword) {
            _uiState.update { it.copy(resetPasswordError = "The passwords do not match.") }
            return
        }
        viewModelScope.launch {
            _uiState.update { it.copy(isResettingPassword = true, resetPasswordError = null, resetPasswordSucceeded = false) }
            when (val r = repository.resetPassword(userId, s.newPassword)) {
                is ApiResult.Success -> _uiState.update {
                    it.copy(isResettingPassword = false, resetPasswordSucceeded = true, newPassword = "", confirmPassword = "")
                }
                is ApiResult.Error -> _uiState.update { it.copy(isResettingPassword = false, resetPasswordError = r.message) }
            }
        }
    }
}
