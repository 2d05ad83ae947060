/*
 * Holds the admin dashboard's decoded payload: required stats, plus an optional date range,
 * visitor trend, gate-pass trend and status distribution.
 */
package com.lannoren.vms.data.api.dto

import kotlinx.serialization.Serializable

/**
 * Defaults let decoding succeed when optional fields are absent, but missing stats fails.
 */
@Serializable
data class AdminDashboardResponse(
    val dateRange: DashboardDateRangeDto? = null,
    val stats: AdminDashboardStatsDto,
    val visitorTrend: List<DashboardTrendPointDto> = emptyList(),
    val gatePassTrend: List<DashboardTrendPointDto> = emptyList(),
    val visitorStatusDist: VisitorStatusDistDto? = null
)
