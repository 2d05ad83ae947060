/*
 * A kotlinx-serializable body with a single required rejectionReason string that has no default.
 */
package com.lannoren.vms.data.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class RejectVisitorRequest(
    val rejectionReason: String,
)
