/*
 * Profile-update payload; phone and currentPassword default to null, so callers may omit them.
 */
package com.lannoren.vms.data.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class UpdateProfileRequest(
    val name: String,
    val phone: String? = null,
    val email: String,
    val currentPassword: String? = null
)
