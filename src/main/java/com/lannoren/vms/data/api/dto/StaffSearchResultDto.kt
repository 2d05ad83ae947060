/*
 * Holds one staff search result decoded with kotlinx.serialization, where only id and name are
 * required.
 */
package com.lannoren.vms.data.api.dto

import kotlinx.serialization.Serializable

/**
 * Keys missing from the input take the declared defaults: null for details, true for isActive and
 * hostable.
 */
@Serializable
data class StaffSearchResultDto(
    val id: Int,
    val name: String,
    val employeeCode: String? = null,
    val email: String? = null,
    val designation: String? = null,
    val department: String? = null,
    val departmentId: Int? = null,
    val institute: String? = null,
    val instituteId: Int? = null,
    val campusId: Int? = null,
    val locationLabel: String? = null,
    val isActive: Boolean = true,
    val hostable: Boolean = true,
    val notice: String? = null,
)
