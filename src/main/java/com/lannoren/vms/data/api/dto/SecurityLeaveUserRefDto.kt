/*
 * Serializable user reference holding an id and name; employeeCode stays null when omitted.
 */
package com.lannoren.vms.data.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class SecurityLeaveUserRefDto(
    val id: Int,
    val name: String,
    val employeeCode: String? = null,
)
