/*
 * Serializable leave request body: dates and reason are required strings, while leaveType defaults
 * to null so callers may skip it.
 */
package com.lannoren.vms.data.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class CreateSecurityLeaveRequest(
    val leaveType: String? = null,
    val startDate: String,
    val endDate: String,
    val reason: String,
)
