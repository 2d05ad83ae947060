package com.lannoren.vms.ui.login

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.lannoren.vms.data.network.ApiResult
import com.lannoren.vms.data.repository.AuthRepository
import com.lannoren.vms.data.repository.StudentRepository

import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * ViewModel that asks the server to start a password reset for a staff or
 * student account.
 */
class ForgotPasswordViewModel(
    private val authRepository: AuthRepository,
    private val studentRepository: StudentRepository,
    /** Initially selected account type. */
    accountType: LoginAccountType,
) : ViewModel() {

    private val _uiState = MutableStateFlow(ForgotPasswordUiState(accountType = accountType))
    val uiState: StateFlow<ForgotPasswordUiState> = _uiState.asStateFlow()

    /**
     * Typing hides a stale error but leaves any earlier sentMessage in place.
     */
    fun onIdentifierChange(value: String) =
        _uiState.update { it.copy(identifier = value, errorMessage = null) }

    fun onAccountTypeChange(accountType: LoginAccountType) {
        // Switching the account type clears the identifier and the
        // sent/error state.
        _uiState.update {
            // Reselecting the current type returns the same state, so the typed identifier
            // survives.
            if (it.accountType == accountType) it
            else it.copy(
                accountType = accountType,
                identifier = "",
                errorMessage = null,
                sentMessage = null,
            )
        }
    }

    /**
     * Submits the forgot-password request to the repository matching the
     * current [ForgotPasswordUiState.accountType]. Only checks that an
     * identifier was entered before sending.
     */
    fun submit() {
        // The request is built from this snapshot, so edits or a type switch made while it runs do
        // not change what is sent, but the result is written into whatever state is current when
        // it arrives.
        val snapshot = _uiState.value
        if (snapshot.identifier.isBlank()) {
            // The label is lowercased into the prompt, e.g. "Enter your email or mobile number."
            // for staff.
            _uiState.update { it.copy(errorMessage = "Enter your ${snapshot.identifierLabel.lowercase()}.") }
            return
        }
        viewModelScope.launch {
            // Loading starts only after the blank check has passed, so a blank submit never sets
            // isLoading.
            _uiState.update { it.copy(isLoading = true, errorMessage = null) }
            val result = if (snapshot.isStudent) {
                studentRepository.forgotPassword(snapshot.identifier)
            } else {
                authRepository.forgotPassword(snapshot.identifier)
            }
            when (result) {
                is ApiResult.Success -> {
                    _uiState.update { it.copy(isLoading = false, sentMessage = result.data) }
                }
                is ApiResult.Error -> {
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            errorMessage = if (result.isNotFound) {
                                // A not-found response means the server lacks
                                // the reset endpoint.
                                "Password reset needs the latest server update. Please ask your administration."
                            } else result.message,
                        )
                    }
                }
            }
        }
    }
}
