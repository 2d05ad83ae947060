/*
 * Serializable holder pairing one VisitorDto with two booleans; all three are required when
 * decoded.
 */
package com.lannoren.vms.data.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class MyVisitorShowResponse(
    val visitor: VisitorDto,
    val canApprove: Boolean,
    val requiresApprovalReason: Boolean
)
