/*
 * Models a serializable response carrying a tab, optional search text, stats, one vendor page and
 * paging metadata.
 */
package com.lannoren.vms.data.api.dto

import kotlinx.serialization.Serializable

/**
 * Search defaults to null, so decoding still succeeds when the payload omits it.
 */
@Serializable
data class CampusPresenceVendorsResponse(
    val tab: String,
    val search: String? = null,
    val stats: CampusPresenceStats,
    val data: CampusPresenceVendorPage,
    val meta: PaginationMeta,
)
