package com.lannoren.vms.ui.executive

import com.lannoren.vms.data.api.dto.AdminDashboardStatsDto
import com.lannoren.vms.data.api.dto.DashboardTrendPointDto
import com.lannoren.vms.data.api.dto.VisitorStatusDistDto

// ═════════════════════════════════════════════════════════════════════════════
// UI STATE
// ═════════════════════════════════════════════════════════════════════════════

data class ExecutiveDashboardUiState(
    val isLoading: Boolean            = true,
    val notPermitted: Boolean         = false,       // set when the dashboard request is forbidden
    val errorMessage: String?         = null,
    val periodLabel: String           = "",
    val stats: AdminDashboardStatsDto? = null,
    val visitorTrend: List<DashboardTrendPointDto> = emptyList(),
    val gatePassTrend: List<DashboardTrendPointDto> = emptyList(),
    val visitorStatusDist: VisitorStatusDistDto? = null,
)
