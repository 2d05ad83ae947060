/*
 * Decodes a response wrapping a single institute visit under the "visit" key.
 */
package com.lannoren.vms.data.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class InstituteVisitShowResponse(
    val visit: InstituteVisitDto
)
