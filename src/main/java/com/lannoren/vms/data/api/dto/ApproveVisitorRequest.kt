/*
 * Serializable approval payload whose only field, the reason, is optional and defaults to null.
 */
package com.lannoren.vms.data.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class ApproveVisitorRequest(
    val approvalReason: String? = null,
)
