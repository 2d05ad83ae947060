/*
 * Carries one visitor record decoded with kotlinx.serialization; only id, visitorCode, fullName
 * and status must be present, and any other missing field falls back to null or false.
 */
package com.lannoren.vms.data.api.dto

import kotlinx.serialization.Serializable

/**
 * Status and timestamps stay plain strings, so callers must parse them; vehicle requires
 * VehicleRefDto to be serializable too.
 */
@Serializable
data class ScannerVisitorDto(
    val id: Int,
    val visitorCode: String,
    val fullName: String,
    val additionalPersons: List<String>? = null,
    val mobile: String? = null,
    val photoUrl: String? = null,
    val status: String,
    val host: String? = null,
    val hostPhone: String? = null,
    val department: String? = null,
    val institute: String? = null,
    val purpose: String? = null,
    val entryAt: String? = null,
    val exitAt: String? = null,
    val approvedAt: String? = null,
    // Pre-approval / vehicle / material fields
    val expectedArrivalAt: String? = null,
    val isPreApproved: Boolean = false,
    val needsPhotoAtGate: Boolean = false,
    val hasVehicle: Boolean = false,
    val materialDescription: String? = null,
    val materialPhotoUrls: List<String>? = null,
    val vehicle: VehicleRefDto? = null,
)
