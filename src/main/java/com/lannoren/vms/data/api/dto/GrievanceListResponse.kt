/*
 * Wraps a grievance page and its metadata; missing keys decode to an empty list and null.
 */
package com.lannoren.vms.data.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class GrievanceListResponse(
    val data: List<GrievanceDto> = emptyList(),
    val meta: GrievanceListMetaDto? = null
)
