/*
 * Holds one employee pass record; only id and passCode are required, and any missing optional
 * field decodes as null.
 */
package com.lannoren.vms.data.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class CampusPresenceEmployeeItemDto(
    val id: Int,
    val passCode: String,
    val employeeName: String? = null,
    val employeeCode: String? = null,
    val department: String? = null,
    val photoUrl: String? = null,
    val outTime: String? = null,
)
