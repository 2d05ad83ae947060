package com.lannoren.vms.data.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class UpdateEmergencyInfoRequest(
    val bloodGroup: String,
    val emergencyContactName: String,
    val emergencyContactRelationship: String,
    val emergencyContactPhone: String,
    val residenceType: String,
    val residenceAddress: String,
    val hostelId: Int? = null
)
