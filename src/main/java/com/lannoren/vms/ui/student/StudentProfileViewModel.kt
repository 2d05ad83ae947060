/*
 * Holds the student profile screen's state in one StateFlow and changes it only through repository
 * calls launched in viewModelScope and through field-change handlers. Loading fetches the student
 * record and then the profile meta, and merges server values only into form fields that are still
 * empty. Each action (saving emergency info, uploading a photo, confirming the profile, changing
 * the password) sets a busy flag. On success it stores the returned data and sets a done flag; on
 * failure it puts the server message in error. Save and password change first validate locally and
 * stop before any network call.
 */
package com.lannoren.vms.ui.student

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.lannoren.vms.data.api.dto.StudentDto
import com.lannoren.vms.data.api.dto.UpdateEmergencyInfoRequest
import com.lannoren.vms.data.network.ApiResult
import com.lannoren.vms.data.repository.StudentRepository

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Backs [StudentProfileScreen]: the student's own profile, emergency info (blood group /
 * emergency contact / residence), profile photo, profile confirmation, password change and
 * sign-out.
 */
class StudentProfileViewModel(
    private val repository: StudentRepository,
) : ViewModel() {

    /**
     * This is the single state holder for the screen. Every change goes through update, which
     * applies the lambda to the latest value, so coroutines finishing in any order keep each
     * other's fields.
     */
    private val _uiState = MutableStateFlow(StudentProfileUiState())
    val uiState: StateFlow<StudentProfileUiState> = _uiState.asStateFlow()

    init {
        // Starting load on construction means the screen gets data without calling anything. It
        // can be called again later to refresh.
        load()
    }

    fun load() {
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true, error = null) }

            // The student call is awaited before the meta call. If it fails, loading ends with its
            // message in error, and the meta request is still made.
            when (val meResult = repository.me()) {
                is ApiResult.Success -> _uiState.update { state ->
                    state.withStudent(meResult.data)
                }
                is ApiResult.Error -> _uiState.update { it.copy(isLoading = false, error = meResult.message) }
            }

            // A meta failure is ignored, so the lists and error stay as they were. For example, if
            // the profile already gave hostelId 4, the meta hostelId is not used.
            when (val metaResult = repository.profileMeta()) {
                is ApiResult.Success -> _uiState.update {
                    it.copy(
                        bloodGroups = metaResult.data.bloodGroups,
                        residenceTypes = metaResult.data.residenceTypes,
                        hostels = metaResult.data.hostels,
                        // Keep an already chosen hostel, otherwise take the one from the profile meta.
                        hostelId = it.hostelId ?: metaResult.data.hostelId,
                    )
                }
                is ApiResult.Error -> Unit
            }
        }
    }

    /**
     * Applies a freshly loaded [StudentDto], filling only those form fields that are still
     * empty so that values already entered are kept.
     */
    private fun StudentProfileUiState.withStudent(student: StudentDto): StudentProfileUiState =
        copy(
            isLoading = false,
            student = student,
            bloodGroup = bloodGroup ?: student.bloodGroup,
            emergencyContactName = emergencyContactName.ifBlank { student.emergencyContactName.orEmpty() },
            emergencyContactRelationship = emergencyContactRelationship.ifBlank { student.emergencyContactRelationship.orEmpty() },
            emergencyContactPhone = emergencyContactPhone.ifBlank { student.emergencyContactPhone.orEmpty() },
            residenceType = residenceType ?: student.residenceType,
            residenceAddress = residenceAddress.ifBlank { student.residenceAddress.orEmpty() },
            hostelId = hostelId ?: student.hostelId,
        )

    /**
     * Only some handlers clear error. Typing a contact name or address leaves a shown validation
     * message in place.
     */
    fun onBloodGroupChange(value: String) = _uiState.update { it.copy(bloodGroup = value, error = null) }

    fun onEmergencyContactNameChange(value: String) =
        _uiState.update { it.copy(emergencyContactName = value) }

    fun onEmergencyRelationshipChange(value: String) =
        _uiState.update { it.copy(emergencyContactRelationship = value) }

    /**
     * This keeps digits only and at most ten of them. For example, "+91 98765-43210" becomes
     * "9198765432".
     */
    fun onEmergencyPhoneChange(value: String) =
        _uiState.update { it.copy(emergencyContactPhone = value.filter(Char::isDigit).take(10)) }

    fun onResidenceTypeChange(value: String) =
        _uiState.update {
            it.copy(
                residenceType = value,
                error = null,
                // Leaving "Hosteller" should not silently keep a building that no longer applies.
                hostelId = if (value == StudentProfileUiState.RESIDENCE_HOSTELLER) it.hostelId else null,
            )
        }

    fun onHostelChange(hostelId: Int) =
        _uiState.update { it.copy(hostelId = hostelId, error = null) }

    fun onResidenceAddressChange(value: String) =
        _uiState.update { it.copy(residenceAddress = value) }

    fun saveEmergencyInfo() {
        // The request is built from this snapshot, so edits made while the save is running are not
        // sent.
        val current = _uiState.value

        // The checks run in this order and only the first failing one is reported. For example, a
        // blank blood group hides a short phone number until it is picked.
        val validationError = when {
            current.bloodGroup.isNullOrBlank() -> "Please pick your blood group."
            current.emergencyContactName.isBlank() -> "Please enter an emergency contact name."
            current.emergencyContactRelationship.isBlank() -> "Please say how they're related to you."
            current.emergencyContactPhone.length != 10 -> "Emergency contact number must be 10 digits."
            current.residenceType.isNullOrBlank() -> "Please pick where you stay."
            current.hostelsUnavailable -> "No hostel buildings are set up for your campus yet. Please contact your institute administration."
            current.isHosteller && current.hostelId == null -> "Please select your hostel building."
            current.residenceAddress.isBlank() -> "Please enter your residence address."
            else -> null
        }
        if (validationError != null) {
            _uiState.update { it.copy(error = validationError) }
            return
        }

        viewModelScope.launch {
            _uiState.update { it.copy(isSavingEmergency = true, error = null) }

            // requireNotNull cannot fail here because validation already rejected a null or blank
            // blood group and residence type. Text fields are trimmed, and a hostel id is only
            // sent for hostellers.
            val request = UpdateEmergencyInfoRequest(
                requireNotNull(current.bloodGroup),
                current.emergencyContactName.trim(),
                current.emergencyContactRelationship.trim(),
                current.emergencyContactPhone,
                requireNotNull(current.residenceType),
                current.residenceAddress.trim(),
                if (current.isHosteller) current.hostelId else null,
            )

            when (val result = repository.updateEmergencyInfo(request)) {
                is ApiResult.Success -> _uiState.update {
                    // The student is replaced by the server's copy while the form fields keep what
                    // was typed. isEmergencySaved is never reset in this class.
                    it.copy(isSavingEmergency = false, student = result.data, isEmergencySaved = true)
                }
                is ApiResult.Error -> _uiState.update { it.copy(isSavingEmergency = false, error = result.message) }
            }
        }
    }

    /**
     * @param photoDataUri The new profile photo as a data URI.
     */
    fun uploadPhoto(photoDataUri: String) {
        viewModelScope.launch {
            // message is cleared too, so earlier success text does not stay next to a new upload.
            _uiState.update { it.copy(isUploadingPhoto = true, error = null, message = null) }

            when (val result = repository.updatePhoto(photoDataUri)) {
                is ApiResult.Success -> _uiState.update {
                    // If no student is loaded yet, student stays null and the returned photo URL
                    // is not kept.
                    it.copy(
                        isUploadingPhoto = false,
                        message = result.data.message,
                        student = it.student?.copy(photoUrl = result.data.photoUrl),
                    )
                }
                is ApiResult.Error -> _uiState.update { it.copy(isUploadingPhoto = false, error = result.message) }
            }
        }
    }

    fun confirmProfile() {
        viewModelScope.launch {
            _uiState.update { it.copy(isConfirmingProfile = true, error = null) }

            when (val result = repository.confirmProfile()) {
                is ApiResult.Success -> _uiState.update {
                    // The student is replaced by the server's returned record. isProfileConfirmed,
                    // like the other done flags, stays true afterwards.
                    it.copy(isConfirmingProfile = false, student = result.data, isProfileConfirmed = true)
                }
                is ApiResult.Error -> _uiState.update { it.copy(isConfirmingProfile = false, error = result.message) }
            }
        }
    }

    fun onCurrentPasswordChange(value: String) =
        _uiState.update { it.copy(currentPassword = value, error = null) }

    fun onNewPasswordChange(value: String) =
        _uiState.update { it.copy(newPassword = value, error = null) }

    fun onConfirmPasswordChange(value: String) =
        _uiState.update { it.copy(confirmPassword = value, error = null) }

    fun changePassword() {
        val current = _uiState.value

        // Length counts every character, spaces included. So "abc 1234" passes at exactly 8.
        val validationError = when {
            current.currentPassword.isBlank() -> "Enter your current password."
            current.newPassword.length < 8 -> "Your new password must be at least 8 characters."
            current.newPassword != current.confirmPassword -> "The two new passwords don't match."
            else -> null
        }
        if (validationError != null) {
            _uiState.update { it.copy(error = validationError) }
            return
        }

        viewModelScope.launch {
            _uiState.update { it.copy(isChangingPassword = true, error = null) }

            when (val result = repository.updatePassword(current.currentPassword, current.newPassword)) {
                is ApiResult.Success -> _uiState.update {
                    // After success all three password fields are emptied so they are not kept in
                    // state, and the server's text becomes the message.
                    it.copy(
                        isChangingPassword = false,
                        message = result.data,
                        currentPassword = "",
                        newPassword = "",
                        confirmPassword = "",
                        passwordChanged = true,
                    )
                }
                is ApiResult.Error -> _uiState.update { it.copy(isChangingPassword = false, error = result.message) }
            }
        }
    }

    /**
     * Logs out through the repository, then calls [onDone].
     */
    fun signOut(onDone: () -> Unit) {
        // onDone runs only after logout returns. The coroutine belongs to viewModelScope, so if
        // the ViewModel is cleared first, onDone is not called.
        viewModelScope.launch {
            repository.logout()
            onDone()
        }
    }

    /**
     * This clears both the message and the error together, whichever one the screen is showing.
     */
    fun dismissMessage() = _uiState.update { it.copy(message = null, error = null) }
}
