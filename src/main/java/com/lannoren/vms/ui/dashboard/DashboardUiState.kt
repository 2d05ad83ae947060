/*
 * Holds one immutable snapshot of what the dashboard screen shows; the counts stay null until a
 * successful load fills them.
 */
package com.lannoren.vms.ui.dashboard

import com.lannoren.vms.data.api.dto.CampusPresenceVisitorItemDto

data class DashboardUiState(
    val isLoading: Boolean = true,
    val statsAvailable: Boolean = true,
    val visitorsOnCampus: Int? = null,
    val vendorsOnCampus: Int? = null,
    val employeesOnCampus: Int? = null,
    val recentActivity: List<CampusPresenceVisitorItemDto> = emptyList(),
    val errorMessage: String? = null,
    val userName: String = ""
)
