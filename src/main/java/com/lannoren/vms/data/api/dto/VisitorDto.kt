package com.lannoren.vms.data.api.dto

import kotlinx.serialization.Serializable

// ── Visitor object in visitor responses ───────────────────────────────────────

@Serializable
data class VisitorDto(
    val id: Int,
    val visitorCode: String,
    val fullName: String,
    val additionalPersons: List<String>? = null,
    val mobile: String? = null,
    val email: String? = null,
    val photoUrl: String? = null,
    val status: String,
    val statusLabel: String,
    val isPreApproved: Boolean = false,
    val purpose: String? = null,
    val purposeNotes: String? = null,
    val expectedArrivalAt: String? = null,
    val approvedAt: String? = null,
    val approvalReason: String? = null,
    val rejectedAt: String? = null,
    val rejectionReason: String? = null,
    val entryAt: String? = null,
    val exitAt: String? = null,
    val hasVehicle: Boolean = false,
    val materialDescription: String? = null,
    val institute: IdNameDto? = null,
    val department: IdNameDto? = null,
    val host: HostRefDto? = null,
    val approver: IdNameDto? = null,
    val vehicle: VehicleRefDto? = null,
    val materialPhotoUrls: List<String>? = null,
    val createdAt: String? = null,
)
