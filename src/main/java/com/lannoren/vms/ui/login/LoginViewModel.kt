/*
 * Runs one login screen that signs in either students or staff and keeps everything the screen
 * shows in one state flow. Field edits clear the last error. signIn checks the fields, sets
 * isLoading and passes a snapshot of the state to one of two suspend flows. Each flow ends by
 * clearing isLoading and setting either an error message or loginSucceeded. Staff results are also
 * filtered by role and by a forced password change.
 */
package com.lannoren.vms.ui.login

import android.os.Build
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lannoren.vms.data.api.dto.AppRoles
import com.lannoren.vms.data.network.ApiResult
import com.lannoren.vms.data.repository.AuthRepository
import com.lannoren.vms.data.repository.StudentRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * The same login form signs in two different audiences:
 * - **Staff / guard** (email + password) -> [AuthRepository].
 * - **Student** (roll number + password) -> [StudentRepository.login].
 *
 * [uiState.accountType] decides which of the two flows is used and how the empty-field error is worded.
 */
class LoginViewModel(
    private val authRepository: AuthRepository,
    private val studentRepository: StudentRepository
) : ViewModel() {

    /**
     * Every change goes through update with copy, so fields a step does not name keep their
     * values.
     */
    private val _uiState = MutableStateFlow(LoginUiState())
    val uiState: StateFlow<LoginUiState> = _uiState.asStateFlow()

    fun onAccountTypeChange(accountType: LoginAccountType) {
        _uiState.update {
            // Returning the same state when the type is unchanged keeps what was typed. A real
            // switch wipes the credentials, since the identifier means something different in each
            // flow.
            if (it.accountType == accountType) it
            else it.copy(accountType = accountType, email = "", password = "", errorMessage = null)
        }
    }

    fun onEmailChange(value: String) {
        _uiState.update { it.copy(email = value, errorMessage = null) }
    }

    fun onPasswordChange(value: String) {
        _uiState.update { it.copy(password = value, errorMessage = null) }
    }

    fun signIn() {
        val current = _uiState.value
        // isBlank treats whitespace-only input as empty, and this check runs before any coroutine
        // starts. The label is lowercased so it reads naturally in the middle of the sentence.
        if (current.email.isBlank() || current.password.isBlank()) {
            _uiState.update { it.copy(errorMessage = "Enter your ${current.identifierLabel.lowercase()} and password.") }
            return
        }

        // If MANUFACTURER and MODEL are both blank, the join gives " ", trim turns it into "", and
        // the name falls back to "Android".
        val deviceName = listOf(Build.MANUFACTURER, Build.MODEL)
            .joinToString(" ")
            .trim()
            .ifBlank { "Android" }

        // The request uses the snapshot taken above, so edits made after tapping do not change it.
        // Only the identifier is trimmed, and the password is sent exactly as typed.
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true, errorMessage = null) }

            if (current.isStudent) {
                signInAsStudent(current.email.trim(), current.password, deviceName)
            } else {
                signInAsStaff(current.email.trim(), current.password, deviceName)
            }
        }
    }

    /** Student flow -- signs in through [StudentRepository.login]. */
    private suspend fun signInAsStudent(rollNumber: String, password: String, deviceName: String) {
        when (val result = studentRepository.login(rollNumber, password, deviceName)) {
            is ApiResult.Error -> {
                // The repository's error message is shown as is.
                _uiState.update { it.copy(isLoading = false, errorMessage = result.message) }
            }
            is ApiResult.Success -> {
                _uiState.update { it.copy(isLoading = false, loginSucceeded = true) }
            }
        }
    }

    /**
     * Staff/guard flow, including the role guard (unsupported roles are logged out again) and the
     * forced first-login password change, flagged through `requiresPasswordChange`.
     */
    private suspend fun signInAsStaff(email: String, password: String, deviceName: String) {
        val result = authRepository.login(email, password, deviceName = deviceName)
        when (result) {
            is ApiResult.Error -> {
                _uiState.update { it.copy(isLoading = false, errorMessage = result.message) }
            }
            is ApiResult.Success -> {
                val user = result.data
                // logout ends the session that login just created, so an unsupported role does not
                // stay signed in, and loginSucceeded stays false.
                if (user.role !in AppRoles.supported) {
                    authRepository.logout()
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            errorMessage = "This app currently supports the Security Guard and Staff/Faculty roles only " +
                                "(you signed in as ${user.roleLabel}).",
                        )
                    }
                } else if (user.mustChangePassword) {
                    // loginSucceeded and requiresPasswordChange are set together, so anything reacting
                    // to loginSucceeded must check the flag first.
                    _uiState.update {
                        it.copy(isLoading = false, loginSucceeded = true, requiresPasswordChange = true)
                    }
                } else {
                    _uiState.update { it.copy(isLoading = false, loginSucceeded = true) }
                }
            }
        }
    }
}
