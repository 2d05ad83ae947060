/*
 * Serializable response pairing a message string with one InstituteVisitDto; both fields are
 * required.
 */
package com.lannoren.vms.data.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class InstituteVisitActionResponse(
    val message: String,
    val visit: InstituteVisitDto
)
