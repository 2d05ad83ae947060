/*
 * Deserializable leave metadata where only leaveTypes is required, and absent flags decode as
 * false and absent approver lists as empty.
 */
package com.lannoren.vms.data.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class StudentLeaveMetaResponse(
    val leaveTypes: List<ValueLabelDto>,
    val hasCompletedEmergencyInfo: Boolean = false,
    val needsHostelSelection: Boolean = false,
    val requiresRectorApproval: Boolean = false,
    val rectorApprovers: List<IdNameDto> = emptyList(),
    val hodApprovers: List<IdNameDto> = emptyList()
)
