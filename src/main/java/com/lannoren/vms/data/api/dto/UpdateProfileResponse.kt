/*
 * Profile-update reply pairing a message with the user data as a UserDto.
 */
package com.lannoren.vms.data.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class UpdateProfileResponse(
    val message: String,
    val user: UserDto
)
