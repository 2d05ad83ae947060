/*
 * Serializable request for creating a gate pass: category, reason type and reason detail are
 * required, while destination and both expected times default to null.
 */
package com.lannoren.vms.data.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class CreateGatePassRequest(
    val passCategory: String,
    val reasonType: String,
    val reasonDetail: String,
    val destination: String? = null,
    val expectedDeparture: String? = null,
    val expectedReturn: String? = null
)
