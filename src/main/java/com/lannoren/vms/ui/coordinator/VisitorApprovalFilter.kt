package com.lannoren.vms.ui.coordinator

/**
 * Filter applied to the visitors list on the approvals desk.
 */
enum class VisitorApprovalFilter {
    /**
     * Default for VisitorApprovalsDeskUiState.activeFilter, so the desk opens on this filter.
     */
    PENDING,
    APPROVED,
    REJECTED,
    ALL,
}
