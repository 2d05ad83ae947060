/*
 * Serializable page of student gate passes paired with its pagination metadata.
 */
package com.lannoren.vms.data.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class StudentGatePassListResponse(
    val data: List<StudentGatePassDto>,
    val meta: PaginationMeta,
)
