package com.lannoren.vms.ui.coordinator

import com.lannoren.vms.data.api.dto.VisitorDto
import com.lannoren.vms.ui.myvisitors.ActionMode

/**
 * UI state for the Coordinator/Admin "Visitor Approvals" desk.
 */
data class VisitorApprovalsDeskUiState(
    val isLoading: Boolean = true,
    val notPermitted: Boolean = false,
    val errorMessage: String? = null,

    val visitors: List<VisitorDto> = emptyList(),

    // Visitor counts shown alongside the list.
    val statsPending: Int? = null,
    val statsToday: Int? = null,
    val statsOnCampus: Int? = null,

    val activeFilter: VisitorApprovalFilter = VisitorApprovalFilter.PENDING,
    val search: String = "",

    // Action sheet state. [actionMode] null = no sheet.
    val selectedVisitor: VisitorDto? = null,
    val actionMode: ActionMode? = null,
    val actionReason: String = "",
    val isSubmittingAction: Boolean = false,
    val actionError: String? = null,
)
