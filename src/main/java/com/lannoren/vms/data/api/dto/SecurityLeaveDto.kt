/*
 * Carries one leave request, with raw codes beside display labels for dates, type and status, and
 * an optional nested user reference.
 */
package com.lannoren.vms.data.api.dto

import kotlinx.serialization.Serializable

/**
 * Defaulted fields may be absent from the payload and become null, but a missing non-default field
 * makes decoding fail.
 */
@Serializable
data class SecurityLeaveDto(
    val id: Int,
    val startDate: String,
    val endDate: String,
    val dateRangeLabel: String,
    val leaveType: String,
    val leaveTypeLabel: String,
    val reason: String,
    val status: String,
    val statusLabel: String,
    val approverName: String? = null,
    val rejectionReason: String? = null,
    val createdAt: String? = null,
    val user: SecurityLeaveUserRefDto? = null,
)
