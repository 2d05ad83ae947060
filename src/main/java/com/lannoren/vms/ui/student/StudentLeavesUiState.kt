/*
 * Immutable snapshot of the student leave screen, replaced by a copy on every change.
 */
package com.lannoren.vms.ui.student

import com.lannoren.vms.data.api.dto.StudentLeaveDto

data class StudentLeavesUiState(
    val isLoading: Boolean = true,
    val errorMessage: String? = null,
    val leaves: List<StudentLeaveDto> = emptyList(),
    val selected: StudentLeaveDto? = null,
    val hasCompletedEmergencyInfo: Boolean = true,
    val needsHostelSelection: Boolean = false,
    val isWithdrawing: Boolean = false,
    val message: String? = null,
) {
    /**
     * Computed on each read; false while emergency info is incomplete or a hostel must still be
     * chosen.
     */
    val canApply: Boolean get() = hasCompletedEmergencyInfo && !needsHostelSelection
}
