package com.lannoren.vms.data.api.dto

import kotlinx.serialization.Serializable

// ─── Gate Pass Resend Response ─────────────────────────────────────────────

/**
 * Response to a gate pass resend request.
 * Contains success status and a message.
 */
@Serializable
data class GatePassResendResponse(
    val message: String = "",
    val success: Boolean = false
)
