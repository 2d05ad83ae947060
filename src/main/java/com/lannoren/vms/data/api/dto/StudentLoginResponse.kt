/*
 * Serializable login reply pairing a token with a StudentDto; tokenType defaults to null.
 */
package com.lannoren.vms.data.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class StudentLoginResponse(
    val token: String,
    val tokenType: String? = null,
    val student: StudentDto
)
