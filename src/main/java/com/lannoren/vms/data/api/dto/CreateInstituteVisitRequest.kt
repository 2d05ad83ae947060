/*
 * Request body for creating an institute visit; both expected times may be omitted and default to
 * null.
 */
package com.lannoren.vms.data.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class CreateInstituteVisitRequest(
    val reasonType: String,
    val purpose: String,
    val visitDate: String,
    val expectedDepartureTime: String? = null,
    val expectedReturnTime: String? = null,
    val destinationInstituteId: Int,
)
