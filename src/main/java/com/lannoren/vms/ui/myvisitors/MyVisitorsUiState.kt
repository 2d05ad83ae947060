/*
 * Immutable screen state covering the visitors list, the selected visitor's detail and any
 * approve/reject action in progress; each update replaces it through the data class copy.
 */
package com.lannoren.vms.ui.myvisitors

import com.lannoren.vms.data.api.dto.VisitorDto

/**
 * Defaults describe the first frame: loading, the PENDING filter, no selection and no action
 * started.
 */
data class MyVisitorsUiState(
    val isLoading: Boolean = true,
    val notAvailableForRole: Boolean = false,
    val errorMessage: String? = null,
    val visitors: List<VisitorDto> = emptyList(),
    val activeFilter: MyVisitorFilter = MyVisitorFilter.PENDING,
    val search: String = "",
    val selectedVisitor: VisitorDto? = null,
    val isLoadingDetail: Boolean = false,
    val canApprove: Boolean = false,
    val requiresApprovalReason: Boolean = false,
    /** The action being taken (APPROVE/REJECT), or null for neither. */
    val actionMode: ActionMode? = null,
    val actionReason: String = "",
    val isSubmittingAction: Boolean = false,
    val actionError: String? = null,
)
