package com.lannoren.vms.data.api.dto

import kotlinx.serialization.Serializable

/** Envelope for user action responses: { message, user }. */
@Serializable
data class UserActionResponse(
    val message: String,
    val user: UserSummaryDto? = null,
)
