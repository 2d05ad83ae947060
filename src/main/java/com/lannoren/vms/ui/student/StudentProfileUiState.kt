/*
 * Holds one immutable snapshot of a student profile screen: the loaded student record and option
 * lists, the editable emergency-contact, residence and password fields, and busy or done flags for
 * each save action. Loading starts as true by default. Derived properties compute hosteller status
 * and the selected hostel name from the current fields.
 */
package com.lannoren.vms.ui.student

import com.lannoren.vms.data.api.dto.StudentDto
import com.lannoren.vms.data.api.dto.StudentHostelDto
import com.lannoren.vms.data.api.dto.ValueLabelDto
import com.lannoren.vms.data.repository.HOSTELLER_RESIDENCE_TYPE

data class StudentProfileUiState(
    val isLoading: Boolean = true,
    val error: String? = null,
    val message: String? = null,

    val student: StudentDto? = null,
    val bloodGroups: List<String> = emptyList(),
    val residenceTypes: List<ValueLabelDto> = emptyList(),
    val hostels: List<StudentHostelDto> = emptyList(),

    val bloodGroup: String? = null,
    val emergencyContactName: String = "",
    val emergencyContactRelationship: String = "",
    val emergencyContactPhone: String = "",
    val residenceType: String? = null,
    val residenceAddress: String = "",
    val hostelId: Int? = null,

    val isSavingEmergency: Boolean = false,
    val isEmergencySaved: Boolean = false,

    val isUploadingPhoto: Boolean = false,
    val isConfirmingProfile: Boolean = false,
    val isProfileConfirmed: Boolean = false,

    val currentPassword: String = "",
    val newPassword: String = "",
    val confirmPassword: String = "",
    val isChangingPassword: Boolean = false,
    val passwordChanged: Boolean = false,
) {
    /**
     * Reads the loaded student record, not the edited fields, so it stays false while the student
     * is null.
     */
    val emergencyInfoComplete: Boolean
        get() = student?.hasCompletedEmergencyInfo == true

    val isHosteller: Boolean
        get() = residenceType == RESIDENCE_HOSTELLER

    /**
     * True only when hosteller is selected and no hostel options are loaded.
     */
    val hostelsUnavailable: Boolean
        get() = isHosteller && hostels.isEmpty()

    /**
     * Null when hostelId is null or matches no loaded hostel.
     */
    val selectedHostelName: String?
        get() = hostels.firstOrNull { it.id == hostelId }?.name

    companion object {
        /**
         * Aliases the repository constant so the residenceType comparison in isHosteller matches
         * the repository's value.
         */
        const val RESIDENCE_HOSTELLER = HOSTELLER_RESIDENCE_TYPE
    }
}
