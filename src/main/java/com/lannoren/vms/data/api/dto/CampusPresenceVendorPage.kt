/*
 * Decodes a response whose data field holds the list of vendor entries.
 */
package com.lannoren.vms.data.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class CampusPresenceVendorPage(val data: List<CampusPresenceVendorItemDto>)
