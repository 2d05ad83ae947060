/*
 * Serializable vehicle reference; photoUrl may be absent when decoding, defaulting to null.
 */
package com.lannoren.vms.data.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class VehicleRefDto(
    val type: String,
    val registration: String,
    val photoUrl: String? = null
)
