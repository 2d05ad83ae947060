/*
 * Serializable envelope pairing a list of user summaries with its pagination metadata.
 */
package com.lannoren.vms.data.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class UserListResponse(
    val data: List<UserSummaryDto>,
    val meta: PaginationMeta,
)
