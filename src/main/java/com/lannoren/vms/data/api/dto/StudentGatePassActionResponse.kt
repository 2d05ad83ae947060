package com.lannoren.vms.data.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class StudentGatePassActionResponse(
    val message: String? = null,
    val gatePass: StudentGatePassDto? = null
)
