/*
 * Serializable wrapper holding a single user summary in its user field.
 */
package com.lannoren.vms.data.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class UserShowResponse(
    val user: UserSummaryDto,
)
