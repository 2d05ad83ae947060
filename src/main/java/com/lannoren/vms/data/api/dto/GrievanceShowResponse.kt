package com.lannoren.vms.data.api.dto

import kotlinx.serialization.Serializable

/**
 * Grievance detail: the grievance itself, its history, possible owners,
 * whether it can be forwarded and the selectable statuses.
 */
@Serializable
data class GrievanceShowResponse(
    val grievance: GrievanceDto,
    val history: List<GrievanceEventDto> = emptyList(),
    val owners: List<IdNameDto> = emptyList(),
    val canForward: Boolean = false,
    val statuses: List<ValueLabelDto> = emptyList(),
)
