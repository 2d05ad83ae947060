/*
 * Holds one immutable snapshot of a leave screen: flags and a message for the load outcome, the
 * loaded leaves and leave types, and the fields and submit status of an apply form.
 */
package com.lannoren.vms.ui.leave

import com.lannoren.vms.data.api.dto.SecurityLeaveDto
import com.lannoren.vms.data.api.dto.SecurityLeaveTypeDto
import java.time.LocalDate

/**
 * Defaults start in loading, with the apply sheet hidden, no type or dates chosen and an empty
 * reason.
 */
data class LeaveUiState(
    val isLoading: Boolean = true,
    val isForbidden: Boolean = false,
    val isNotFound: Boolean = false,
    val errorMessage: String? = null,
    val leaves: List<SecurityLeaveDto> = emptyList(),
    val leaveTypes: List<SecurityLeaveTypeDto> = emptyList(),
    val showApplySheet: Boolean = false,
    val selectedLeaveType: String? = null,
    val startDate: LocalDate? = null,
    val endDate: LocalDate? = null,
    val reason: String = "",
    val isSubmitting: Boolean = false,
    val formError: String? = null,
    val cancellingLeaveId: Int? = null,
)
