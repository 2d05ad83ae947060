/*
 * Serializable wrapper for a JSON object whose data field holds a list of visitor items.
 */
package com.lannoren.vms.data.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class CampusPresencePage(
    val data: List<CampusPresenceVisitorItemDto>,
)
