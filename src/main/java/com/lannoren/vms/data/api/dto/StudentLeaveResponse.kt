/*
 * Pairs a required leave record with an optional message, which is null when absent.
 */
package com.lannoren.vms.data.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class StudentLeaveResponse(
    val message: String? = null,
    val leave: StudentLeaveDto
)
