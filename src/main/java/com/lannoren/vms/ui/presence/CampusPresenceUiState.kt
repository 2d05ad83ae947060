/*
 * Holds the campus presence screen state, which starts out loading on the Visitors tab with null
 * counts, no rows and no error.
 */
package com.lannoren.vms.ui.presence

data class CampusPresenceUiState(
    val isLoading: Boolean = true,
    val activeTab: CampusPresenceTab = CampusPresenceTab.VISITORS,
    val search: String = "",
    val visitorCount: Int? = null,
    val vendorCount: Int? = null,
    val employeeCount: Int? = null,
    // Rows shown for the active tab.
    val rows: List<PresenceRowUi> = emptyList(),
    val error: String? = null,
)
