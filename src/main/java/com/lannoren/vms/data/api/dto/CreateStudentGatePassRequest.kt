/*
 * Request body for creating a student gate pass, serialized with kotlinx.serialization.
 */
package com.lannoren.vms.data.api.dto

import kotlinx.serialization.Serializable

/**
 * Destination and both times default to null, so callers may leave them out.
 */
@Serializable
data class CreateStudentGatePassRequest(
    val passCategory: String,
    val reasonType: String,
    val reasonDetail: String,
    val destination: String? = null,
    val expectedDeparture: String? = null,
    val expectedReturn: String? = null
)
