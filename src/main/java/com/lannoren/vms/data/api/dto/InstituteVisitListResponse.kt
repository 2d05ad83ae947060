/*
 * Serializable response holding a list of InstituteVisitDto items with PaginationMeta; both fields
 * are required.
 */
package com.lannoren.vms.data.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class InstituteVisitListResponse(
    val data: List<InstituteVisitDto>,
    val meta: PaginationMeta
)
