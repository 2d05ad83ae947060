/*
 * Carries admin dashboard counts as a kotlinx.serialization data class.
 */
package com.lannoren.vms.data.api.dto

import kotlinx.serialization.Serializable

/**
 * No field has a default, so decoding fails if any count is missing.
 */
@Serializable
data class AdminDashboardStatsDto(
    val campuses: Int,
    val institutes: Int,
    val users: Int,
    val visitorsToday: Int,
    val visitorsMonth: Int,
    val pendingVisitors: Int,
    val activeVisitors: Int,
    val gatePassesToday: Int,
    val gatePassesMonth: Int
)
