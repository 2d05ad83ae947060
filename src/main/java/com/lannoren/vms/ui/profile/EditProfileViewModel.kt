/*
 * Holds the edit-profile form in a StateFlow. It loads the signed-in user once on creation and
 * sends edits back through the account repository. Loading fills the fields and keeps the loaded
 * email as originalEmail. Each change handler overwrites one field and clears any form error.
 * Submit validates locally, saves, and on success pushes the returned name to the auth repository
 * before setting saved.
 */
package com.lannoren.vms.ui.profile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lannoren.vms.data.network.ApiResult
import com.lannoren.vms.data.repository.AccountRepository
import com.lannoren.vms.data.repository.AuthRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class EditProfileViewModel(
    private val authRepository: AuthRepository,
    private val accountRepository: AccountRepository
) : ViewModel() {

    private val _uiState = MutableStateFlow(EditProfileUiState())
    val uiState: StateFlow<EditProfileUiState> = _uiState.asStateFlow()

    init {
        load()
    }

    private fun load() {
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true, loadError = null) }
            when (val r = authRepository.me()) {
                is ApiResult.Success -> {
                    val user = r.data
                    // A null phone becomes an empty string so the field always holds text, and the
                    // loaded email is stored twice: once as the editable field and once as
                    // originalEmail.
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            name = user.name,
                            phone = user.phone.orEmpty(),
                            email = user.email,
                            originalEmail = user.email
                        )
                    }
                }
                is ApiResult.Error -> _uiState.update { it.copy(isLoading = false, loadError = r.message) }
            }
        }
    }

    /**
     * Every edit clears formError, so a validation or server message disappears as soon as the
     * user types again.
     */
    fun onNameChange(value: String) = _uiState.update { it.copy(name = value, formError = null) }
    fun onPhoneChange(value: String) = _uiState.update { it.copy(phone = value, formError = null) }
    fun onEmailChange(value: String) = _uiState.update { it.copy(email = value, formError = null) }
    fun onCurrentPasswordChange(value: String) =
        _uiState.update { it.copy(currentPassword = value, formError = null) }

    fun submit() {
        // Validation and the launched save both read this one snapshot, so edits made while the
        // save runs are not sent.
        val s = _uiState.value
        if (s.name.isBlank()) {
            _uiState.update { it.copy(formError = "Enter your name.") }
            return
        }
        if (s.email.isBlank()) {
            _uiState.update { it.copy(formError = "Enter your email.") }
            return
        }
        // The password is demanded only when the state reports the email as changed; editing only
        // the name with an empty password passes.
        if (s.emailChanged && s.currentPassword.isBlank()) {
            _uiState.update { it.copy(formError = "Enter your current password to change your email.") }
            return
        }

        viewModelScope.launch {
            _uiState.update { it.copy(isSaving = true, formError = null) }
            // Name and email are trimmed but phone is sent as entered, and a blank password goes
            // as null rather than an empty string.
            when (val r = accountRepository.updateProfile(
                name = s.name.trim(),
                phone = s.phone,
                email = s.email.trim(),
                currentPassword = s.currentPassword.takeIf { it.isNotBlank() }
            )) {
                is ApiResult.Success -> {
                    // The name from the server response, not the local field, is passed to the
                    // auth repository before saved is set.
                    authRepository.updateSignedInUserName(r.data.user.name)
                    _uiState.update { it.copy(isSaving = false, saved = true) }
                }
                is ApiResult.Error -> _uiState.update { it.copy(isSaving = false, formError = r.message) }
            }
        }
    }
}
