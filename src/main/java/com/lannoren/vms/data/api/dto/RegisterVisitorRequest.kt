/*
 * Holds one visitor registration as a kotlinx serializable payload; only mobile, fullName, taluka,
 * visitPurposeId and hostUserId are required, and all other fields default to null.
 */
package com.lannoren.vms.data.api.dto

import kotlinx.serialization.Serializable

/**
 * Under default Json settings, fields still equal to their null defaults are left out when
 * encoding.
 */
@Serializable
data class RegisterVisitorRequest(
    val mobile: String,
    val fullName: String,
    val additionalPersons: List<String>? = null,
    val taluka: String,
    val identityProof: String? = null,
    val photoData: String? = null,
    val visitPurposeId: Int,
    val hostUserId: Int,
    val materialDescription: String? = null,
    val materialPhotos: List<String>? = null,
    val hasVehicle: Boolean? = null,
    val vehicleRegistrationNumber: String? = null,
    val vehiclePhotoData: String? = null,
    val registrarDevice: String? = null,
)
