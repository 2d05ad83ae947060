package com.lannoren.vms.data.api.dto

import kotlinx.serialization.Serializable

// ─── Gate pass action response ────────────────────────────────────────────

/**
 * Response envelope holding a message and the affected gate pass.
 */
@Serializable
data class GatePassActionResponse(
    val message: String,
    val gatePass: EmployeeGatePassDto
)
