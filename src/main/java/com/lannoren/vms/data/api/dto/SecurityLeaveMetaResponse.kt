/*
 * Serializable wrapper whose leaveTypes decodes as an empty list when absent.
 */
package com.lannoren.vms.data.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class SecurityLeaveMetaResponse(
    val leaveTypes: List<SecurityLeaveTypeDto> = emptyList(),
)
