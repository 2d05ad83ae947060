/*
 * A kotlinx-serializable pair of a message string and a VisitorDto, both required with no
 * defaults.
 */
package com.lannoren.vms.data.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class RegisterVisitorResponse(
    val message: String,
    val visitor: VisitorDto,
)
