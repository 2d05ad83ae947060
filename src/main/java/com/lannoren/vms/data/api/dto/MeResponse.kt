/*
 * Serializable reply pairing the current UserDto with a homeRoute string; both fields are
 * required.
 */
package com.lannoren.vms.data.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class MeResponse(
    val user: UserDto,
    val homeRoute: String,
)
