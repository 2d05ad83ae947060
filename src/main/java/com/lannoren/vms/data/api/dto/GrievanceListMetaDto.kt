/*
 * Grievance list paging counts and role flags; defaults cover keys missing from decoded input.
 */
package com.lannoren.vms.data.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class GrievanceListMetaDto(
    val total: Int = 0,
    val currentPage: Int = 1,
    val lastPage: Int = 1,
    val isRector: Boolean = false,
    val isCategoryOwner: Boolean = false
)
