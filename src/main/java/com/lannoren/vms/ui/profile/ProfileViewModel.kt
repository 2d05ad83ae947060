package com.lannoren.vms.ui.profile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lannoren.vms.data.api.dto.GuardRoles
import com.lannoren.vms.data.network.ApiResult
import com.lannoren.vms.data.push.PushTokenManager
import com.lannoren.vms.data.repository.AccountRepository
import com.lannoren.vms.data.repository.AuthRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ProfileViewModel(
    private val authRepository: AuthRepository,
    private val pushTokenManager: PushTokenManager,
    // Optional; without it photo uploads are skipped.
    private val accountRepository: AccountRepository? = null,
) : ViewModel() {

    /**
     * Read once at construction. Each flag matches either of two role strings, and later sign-in
     * changes aren't reflected.
     */
    private val _uiState = MutableStateFlow(
        ProfileUiState(
            userName = authRepository.signedInUserName.orEmpty(),
            roleLabel = authRepository.signedInRoleLabel.orEmpty(),
            employeeCode = authRepository.signedInEmployeeCode,
            canApplyForLeave = authRepository.signedInRole in setOf("security", "security_assistant"),
            isOperationalAdmin = authRepository.signedInRole in setOf(GuardRoles.ADMIN, GuardRoles.SECURITY_ADMIN),
        )
    )
    val uiState: StateFlow<ProfileUiState> = _uiState.asStateFlow()

    /** Uploads a new profile photo given as a data URI. */
    fun uploadPhoto(photoDataUri: String) {
        // Without a repository, the call returns without touching state, so no spinner or error
        // appears.
        val repo = accountRepository ?: return
        viewModelScope.launch {
            // Clears earlier messages so a stale error or success doesn't show during or after
            // this upload.
            _uiState.update { it.copy(isUploadingPhoto = true, photoError = null, photoMessage = null) }
            when (val result = repo.updatePhoto(photoDataUri)) {
                is ApiResult.Success -> _uiState.update {
                    it.copy(
                        isUploadingPhoto = false,
                        photoUrl = result.data.photoUrl,
                        photoMessage = result.data.message,
                    )
                }
                is ApiResult.Error -> _uiState.update {
                    // photoUrl keeps its previous value on failure.
                    it.copy(isUploadingPhoto = false, photoError = result.message)
                }
            }
        }
    }

    /** Fetches the current name and photo URL from the signed-in user's profile. */
    fun refreshPhoto() {
        viewModelScope.launch {
            val result = authRepository.me()
            // Failures are ignored and the current name and photoUrl are kept.
            if (result is ApiResult.Success) {
                _uiState.update { it.copy(userName = result.data.name, photoUrl = result.data.photoUrl) }
            }
        }
    }

    fun signOut() {
        viewModelScope.launch {
            _uiState.update { it.copy(isSigningOut = true) }
            // Runs before logout, while the session is still signed in; signedOut is set only
            // after both calls return.
            pushTokenManager.unregisterCurrentDevice()
            authRepository.logout()
            _uiState.update { it.copy(isSigningOut = false, signedOut = true) }
        }
    }
}
