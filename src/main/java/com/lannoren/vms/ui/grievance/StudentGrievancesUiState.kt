package com.lannoren.vms.ui.grievance

import com.lannoren.vms.data.api.dto.GrievanceDto
import com.lannoren.vms.data.api.dto.GrievanceEventDto

/**
 * Loading starts true, so the first render shows progress rather than an empty grievance list.
 */
data class StudentGrievancesUiState(
    val isLoading: Boolean = true,
    val error: String? = null,
    val grievances: List<GrievanceDto> = emptyList(),
    /** The selected grievance; its event history is in [timeline]. */
    val selected: GrievanceDto? = null,
    val timeline: List<GrievanceEventDto> = emptyList(),
    val isDetailLoading: Boolean = false,
    /** Whether a new grievance may be raised right now. */
    val canReport: Boolean = true,
    val note: String? = null,
    /** Status message; null when none. */
    val message: String? = null
)
