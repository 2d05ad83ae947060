/*
 * Serializable request body carrying a device token, with platform defaulting to "android" when
 * callers omit it.
 */
package com.lannoren.vms.data.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class DeviceTokenRequest(val token: String, val platform: String = "android")
