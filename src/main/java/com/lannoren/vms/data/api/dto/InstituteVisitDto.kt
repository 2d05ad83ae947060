/*
 * Holds one institute visit as it comes from the API; kotlinx.serialization decodes it into typed
 * fields with nested origin institute, stops and user references.
 */
package com.lannoren.vms.data.api.dto

import kotlinx.serialization.Serializable

/**
 * Fields with defaults may be absent from the JSON and decode as null or false, but decoding fails
 * if id, visitCode, reasonType, reasonTypeLabel, purpose, status or statusLabel is missing.
 */
@Serializable
data class InstituteVisitDto(
    val id: Int,
    val visitCode: String,
    val reasonType: String,
    val reasonTypeLabel: String,
    val purpose: String,
    val visitDate: String? = null,
    val expectedDepartureAt: String? = null,
    val expectedReturnAt: String? = null,
    val status: String,
    val statusLabel: String,
    val routeLabel: String? = null,
    val approvalReason: String? = null,
    val rejectionReason: String? = null,
    val approvedAt: String? = null,
    val rejectedAt: String? = null,
    val startedAt: String? = null,
    val completedAt: String? = null,
    val qrBase64: String? = null,            // base64 QR image
    val locationRequired: Boolean = false,
    val originInstitute: InstituteRefDto? = null,
    val stops: List<InstituteVisitStopDto>? = null,
    val user: GatePassUserRefDto? = null,
    val createdAt: String? = null
)
