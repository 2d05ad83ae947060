/*
 * Serializable record where id and name must be present when decoding, while phone becomes null if
 * omitted.
 */
package com.lannoren.vms.data.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class HostRefDto(
    val id: Int,
    val name: String,
    val phone: String? = null,
)
