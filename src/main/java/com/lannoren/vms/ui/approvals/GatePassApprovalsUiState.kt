/*
 * Immutable snapshot of the approvals screen: loading, permission and error flags, the merged pass
 * and visit list with its filter, the selected item, and the reason drafts and submission progress
 * for approving or rejecting it.
 */
package com.lannoren.vms.ui.approvals

data class GatePassApprovalsUiState(
    val isLoading: Boolean = true,
    val notPermitted: Boolean = false,
    val errorMessage: String? = null,
    /** Unified pass + visitor items. */
    val items: List<ApprovalItem> = emptyList(),
    val activeFilter: ApprovalFilter = ApprovalFilter.PENDING,
    val selectedItem: ApprovalItem? = null,
    val isRejecting: Boolean = false,
    val rejectionReason: String = "",
    val requiresApprovalReason: Boolean = false,
    val isApproving: Boolean = false,
    val approvalReason: String = "",
    val isSubmittingAction: Boolean = false,
    val actionError: String? = null,
)
