/*
 * Pairs a page of student leave records with pagination metadata; both are required.
 */
package com.lannoren.vms.data.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class StudentLeaveListResponse(
    val data: List<StudentLeaveDto>,
    val meta: PaginationMeta
)
