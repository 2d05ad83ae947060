/*
 * Immutable state for a student's gate pass screen, replaced as a whole through copy by the view
 * model.
 */
package com.lannoren.vms.ui.student

import com.lannoren.vms.data.api.dto.StudentGatePassDto

data class StudentPassesUiState(
    val isLoading: Boolean = true,
    val errorMessage: String? = null,
    val passes: List<StudentGatePassDto> = emptyList(),
    val selected: StudentGatePassDto? = null,
    // From meta endpoint
    val hasCompletedEmergencyInfo: Boolean = true,
    val needsHostelSelection: Boolean = false,
    // Withdraw state
    val isWithdrawing: Boolean = false,
    val message: String? = null,
) {
    /**
     * Both flags default to values that allow requests until the meta fetch reports otherwise.
     */
    val canRequestPass get() = hasCompletedEmergencyInfo && !needsHostelSelection
}
