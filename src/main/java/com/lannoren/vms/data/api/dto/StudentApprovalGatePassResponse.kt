package com.lannoren.vms.data.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class StudentApprovalGatePassResponse(
    val message: String? = null,
    val gatePass: StudentGatePassDto
)
