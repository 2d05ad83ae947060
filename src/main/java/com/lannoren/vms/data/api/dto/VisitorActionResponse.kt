/*
 * Serializable response carrying a message together with a VisitorDto; both required.
 */
package com.lannoren.vms.data.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class VisitorActionResponse(
    val message: String,
    val visitor: VisitorDto
)
