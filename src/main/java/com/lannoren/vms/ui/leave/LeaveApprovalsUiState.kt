/*
 * Holds one immutable snapshot of leave-approval screen state; its defaults describe a first load
 * in progress, filtered to PENDING, with no leave selected and no errors.
 */
package com.lannoren.vms.ui.leave

import com.lannoren.vms.data.api.dto.SecurityLeaveDto

/**
 * As a data class it has generated equals and copy.
 */
data class LeaveApprovalsUiState(
    val isLoading: Boolean = true,
    val isForbidden: Boolean = false,
    val isNotFound: Boolean = false,
    val error: String? = null,
    val leaves: List<SecurityLeaveDto> = emptyList(),
    val activeFilter: LeaveApprovalFilter = LeaveApprovalFilter.PENDING,
    val selectedLeave: SecurityLeaveDto? = null,
    val isRejecting: Boolean = false,
    val rejectionReason: String = "",
    val isSubmitting: Boolean = false,
    val actionError: String? = null
)
