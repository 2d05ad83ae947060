/*
 * Models one visitor entry, where only id, visitorCode and fullName are required.
 */
package com.lannoren.vms.data.api.dto

import kotlinx.serialization.Serializable

/**
 * Missing nullable fields decode as null through their defaults.
 */
@Serializable
data class CampusPresenceVisitorItemDto(
    val id: Int,
    val visitorCode: String,
    val fullName: String,
    val mobile: String? = null,
    val photoUrl: String? = null,
    val host: String? = null,
    val department: String? = null,
    val inTime: String? = null
)
