package com.lannoren.vms.data.api.dto

import kotlinx.serialization.Serializable

/**
 * Status change for a grievance; comment is optional.
 */
@Serializable
data class GrievanceStatusRequest(
    val status: String,
    val comment: String? = null,
)
