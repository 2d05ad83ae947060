/*
 * Vendor entry decoded by kotlinx.serialization; id and passCode are required, and absent optional
 * fields decode as null.
 */
package com.lannoren.vms.data.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class CampusPresenceVendorItemDto(
    val id: Int,
    val passCode: String,
    val vendorName: String? = null,
    val companyName: String? = null,
    val mobile: String? = null,
    val photoUrl: String? = null,
    val inTime: String? = null
)
