/*
 * Serializable user fields for an update; phone and designation may be null.
 */
package com.lannoren.vms.data.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class UpdateUserRequest(
    val name: String,
    val email: String,
    val phone: String?,
    val designation: String?,
    val isActive: Boolean,
)
