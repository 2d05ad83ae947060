/*
 * Serializable response pairing a list of SecurityLeaveDto items with PaginationMeta.
 */
package com.lannoren.vms.data.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class SecurityLeaveListResponse(
    val data: List<SecurityLeaveDto>,
    val meta: PaginationMeta,
)
