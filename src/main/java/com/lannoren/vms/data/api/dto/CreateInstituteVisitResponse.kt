/*
 * Pairs a text message with an InstituteVisitDto in one serializable response body.
 */
package com.lannoren.vms.data.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class CreateInstituteVisitResponse(
    val message: String,
    val visit: InstituteVisitDto,
)
