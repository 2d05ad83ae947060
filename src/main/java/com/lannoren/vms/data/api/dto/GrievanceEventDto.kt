/*
 * Carries one grievance history event decoded with kotlinx.serialization.
 */
package com.lannoren.vms.data.api.dto

import kotlinx.serialization.Serializable

/**
 * Absent optional fields take their defaults: null, or true for visibility.
 */
@Serializable
data class GrievanceEventDto(
    val id: Int,
    val action: String,
    val title: String,
    val actor: String? = null,
    val comment: String? = null,
    val fromStatus: String? = null,
    val toStatus: String? = null,
    val visibleToStudent: Boolean = true,
    val createdAt: String? = null,
)
