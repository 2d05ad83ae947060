/*
 * Serializable user reference in which id and name must be present, while the four nullable fields
 * fall back to null when missing from input.
 */
package com.lannoren.vms.data.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class GatePassUserRefDto(
    val id: Int,
    val name: String,
    val employeeCode: String? = null,
    val photoUrl: String? = null,
    val department: String? = null,
    val institute: String? = null
)
