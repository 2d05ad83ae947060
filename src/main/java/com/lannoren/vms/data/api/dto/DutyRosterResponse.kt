package com.lannoren.vms.data.api.dto

import kotlinx.serialization.Serializable

/**
 * Duty roster shape returned by the API.
 */
@Serializable
data class DutyRosterResponse(
    val date: String,
    val status: String,
    val rosterId: Int? = null,
    val archived: Boolean = false,
    val archivedAt: String? = null,
    val readOnly: Boolean = false,
    @Serializable(with = LenientStringListMapSerializer::class) val assignments: Map<String, List<String>> = emptyMap(),
    val onLeave: List<String> = emptyList(),
    val approvedLeave: List<String> = emptyList(),
    @Serializable(with = LenientStringMapSerializer::class) val approvedLeaveTypes: Map<String, String> = emptyMap(),
    val locations: List<DutyLocationDto> = emptyList(),
    val staff: List<DutyStaffDto> = emptyList()
)
