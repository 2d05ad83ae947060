/*
 * Decoded reply to creating a gate pass: a message plus the created pass.
 */
package com.lannoren.vms.data.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class CreateStudentGatePassResponse(
    val message: String,
    val gatePass: StudentGatePassDto
)
