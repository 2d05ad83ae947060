/*
 * Decoded campus presence reply: tab, category counts, one data page and paging; a missing search
 * decodes as null.
 */
package com.lannoren.vms.data.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class CampusPresenceResponse(
    val tab: String,
    val search: String? = null,
    val stats: CampusPresenceStats,
    val data: CampusPresencePage,
    val meta: PaginationMeta
)
