/*
 * Kotlinx-serializable response bundling the tab, an optional search (null when the key is
 * missing), presence stats, one employee page and pagination metadata.
 */
package com.lannoren.vms.data.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class CampusPresenceEmployeesResponse(
    val tab: String,
    val search: String? = null,
    val stats: CampusPresenceStats,
    val data: CampusPresenceEmployeePage,
    val meta: PaginationMeta,
)
