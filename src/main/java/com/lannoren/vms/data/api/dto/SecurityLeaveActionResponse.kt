/*
 * Response body pairing a text message with a SecurityLeaveDto.
 */
package com.lannoren.vms.data.api.dto

import kotlinx.serialization.Serializable

/**
 * Neither field has a default, so decoding fails if either is missing.
 */
@Serializable
data class SecurityLeaveActionResponse(
    val message: String,
    val leave: SecurityLeaveDto
)
