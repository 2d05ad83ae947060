/*
 * Serializable response pairing a message string with one student record.
 */
package com.lannoren.vms.data.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class StudentProfileResponse(
    val message: String,
    val student: StudentDto,
)
