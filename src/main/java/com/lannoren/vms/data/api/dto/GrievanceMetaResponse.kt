package com.lannoren.vms.data.api.dto

import kotlinx.serialization.Serializable

/**
 * Grievance metadata payload.
 *
 * Shape is: { "categories": [GrievanceCategoryGroupDto], "canReport": bool,
 *             "hostel": String?, "note": String? }
 */
@Serializable
data class GrievanceMetaResponse(
    val categories: List<GrievanceCategoryGroupDto> = emptyList(),
    val canReport: Boolean = false,
    val hostel: String? = null,
    val note: String? = null,
)
