/*
 * Serializable counts of visitors, vendors and employees; each field has no default, so decoding
 * requires all three.
 */
package com.lannoren.vms.data.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class CampusPresenceStats(
    val visitors: Int,
    val vendors: Int,
    val employees: Int
)
