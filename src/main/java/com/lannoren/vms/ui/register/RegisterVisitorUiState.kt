package com.lannoren.vms.ui.register

import com.lannoren.vms.data.api.dto.IdNameDto
import com.lannoren.vms.data.api.dto.StaffSearchResultDto

/**
 * UI state for the Register Visitor screen.
 */
data class RegisterVisitorUiState(
    val currentStep: RegisterVisitorStep = RegisterVisitorStep.DETAILS,
    val isLoadingPurposes: Boolean = true,
    val forbidden: Boolean = false,
    val purposesError: String? = null,
    val purposes: List<IdNameDto> = emptyList(),
    val selectedVisitPurposeId: Int? = null,
    val fullName: String = "",
    val mobile: String = "",
    val taluka: String = "",
    val identityProof: String = "",
    // Further people visiting with the primary visitor (at most 3).
    val additionalPersons: List<String> = emptyList(),
    val visitorPhotoDataUri: String? = null,
    val materialDescription: String = "",
    // Data-URI strings, at most 10.
    val materialPhotos: List<String> = emptyList(),
    // Whether the visitor came with a vehicle; the two vehicle fields below belong to it.
    val hasVehicle: Boolean = false,
    val vehicleRegistrationNumber: String = "",
    val vehiclePhotoDataUri: String? = null,
    // Free-text query for the host search.
    val hostQuery: String = "",
    val hostResults: List<StaffSearchResultDto> = emptyList(),
    val isSearchingHosts: Boolean = false,
    val selectedHost: StaffSearchResultDto? = null,
    val isSubmitting: Boolean = false,
    val completed: Boolean = false,
    val successMessage: String? = null,
    // Inline validation message for the current step.
    val error: String? = null,
) {
    /**
     * True at MAX_ADDITIONAL_PERSONS or more, so a list already past the cap still reports it.
     */
    val maxAdditionalPersonsReached: Boolean get() = additionalPersons.size >= MAX_ADDITIONAL_PERSONS
    /**
     * True at MAX_MATERIAL_PHOTOS or more photos.
     */
    val maxMaterialPhotosReached: Boolean get() = materialPhotos.size >= MAX_MATERIAL_PHOTOS
}
