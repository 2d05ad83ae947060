package com.lannoren.vms.ui.presence

/**
 * Starts in the loading state on the Visitors tab. A null stat means its count is not yet known.
 */
data class CampusPresenceUiState(
    val isLoading: Boolean = true,
    val activeTab: CampusPresenceTab = CampusPresenceTab.VISITORS,
    val search: String = "",
    val statsVisitors: Int? = null,
    val statsVendors: Int? = null,
    val statsEmployees: Int? = null,
    // Rows shown for the active tab.
    val rows: List<PresenceRowUi> = emptyList(),
    val errorMessage: String? = null,
)
