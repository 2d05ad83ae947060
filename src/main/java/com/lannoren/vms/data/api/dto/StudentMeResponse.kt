/*
 * Serializable response that wraps a single StudentDto under the student field.
 */
package com.lannoren.vms.data.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class StudentMeResponse(
    val student: StudentDto
)
