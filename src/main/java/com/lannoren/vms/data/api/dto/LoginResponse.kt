/*
 * Serializable login result holding a token, its tokenType and the signed-in UserDto.
 */
package com.lannoren.vms.data.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class LoginResponse(
    val token: String,
    val tokenType: String,
    val user: UserDto,
)
