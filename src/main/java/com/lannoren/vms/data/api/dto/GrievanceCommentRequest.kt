/*
 * Serializable payload pairing comment text with a flag for whether students see it.
 */
package com.lannoren.vms.data.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class GrievanceCommentRequest(
    val comment: String,
    val visibleToStudent: Boolean
)
