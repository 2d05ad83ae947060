/*
 * Serializable decision body with optional approval and rejection reasons, each defaulting to
 * null.
 */
package com.lannoren.vms.data.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class StudentApprovalDecisionRequest(
    val approvalReason: String? = null,
    val rejectionReason: String? = null,
)
