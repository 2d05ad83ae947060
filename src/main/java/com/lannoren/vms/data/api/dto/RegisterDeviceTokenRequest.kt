package com.lannoren.vms.data.api.dto

import kotlinx.serialization.Serializable

// ── Device Token ─────────────────────────────────────

@Serializable
data class RegisterDeviceTokenRequest(
    val token: String,
    val actionableAlerts: Boolean,
    /** Platform identifier (default android). */
    val platform: String = "android",
)
