/*
 * Grievance action reply; the grievance is required, while absent message and history become null
 * and empty.
 */
package com.lannoren.vms.data.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class GrievanceActionResponse(
    val message: String? = null,
    val grievance: GrievanceDto,
    val history: List<GrievanceEventDto> = emptyList()
)
