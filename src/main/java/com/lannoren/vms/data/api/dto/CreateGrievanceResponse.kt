/*
 * Holds the created grievance plus an optional message, which is null when the message is omitted.
 */
package com.lannoren.vms.data.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class CreateGrievanceResponse(
    val message: String? = null,
    val grievance: GrievanceDto,
)
