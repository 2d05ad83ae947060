/*
 * Serializable pairing of one employee gate pass with a boolean canManage flag.
 */
package com.lannoren.vms.data.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class GatePassShowResponse(
    val gatePass: EmployeeGatePassDto,
    val canManage: Boolean
)
