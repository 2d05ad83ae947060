/*
 * Holds the new gate pass form's state: loaded category and reason options, the user's entries,
 * and validation and submission results. Computed properties read the selected category and reason
 * to decide which fields appear and whether a return time is required.
 */
package com.lannoren.vms.ui.gatepass

import com.lannoren.vms.data.api.dto.EmployeeGatePassDto
import com.lannoren.vms.data.api.dto.GatePassCategory
import com.lannoren.vms.data.api.dto.GatePassReasonType
import com.lannoren.vms.data.api.dto.ValueLabelDto
import java.time.LocalDateTime

data class NewGatePassUiState(
    val isLoadingMeta: Boolean = true,
    val metaError: String? = null,
    val notPermitted: Boolean = false,
    val categories: List<ValueLabelDto> = emptyList(),
    val reasonTypes: List<ValueLabelDto> = emptyList(),
    val canRequestInstituteVisit: Boolean = false,

    val selectedCategory: String? = null,

    val selectedReasonType: String? = null,
    val reasonDetail: String = "",
    val destination: String = "",
    val expectedDeparture: LocalDateTime? = null,
    val expectedReturn: LocalDateTime? = null,
    val validationError: String? = null,

    val isSubmitting: Boolean = false,
    val submitError: String? = null,
    val createdPass: EmployeeGatePassDto? = null
) {
    /**
     * False until a category is chosen, and false for LATE_IN.
     */
    val showDestination: Boolean get() = selectedCategory != null && selectedCategory != GatePassCategory.LATE_IN
    val showExpectedDeparture: Boolean get() = selectedCategory != null && selectedCategory != GatePassCategory.LATE_IN
    val showExpectedReturn: Boolean get() = selectedCategory == GatePassCategory.LATE_IN || selectedCategory == GatePassCategory.IN_BETWEEN
    /**
     * LATE_IN always requires it. IN_BETWEEN with MEDICAL shows the return field (see
     * showExpectedReturn) but leaves it optional. Other categories never require it.
     */
    val expectedReturnRequired: Boolean get() = selectedCategory == GatePassCategory.LATE_IN || (selectedCategory == GatePassCategory.IN_BETWEEN && selectedReasonType != GatePassReasonType.MEDICAL)
    /**
     * For LATE_IN this field holds arrival time.
     */
    val expectedReturnLabel: String get() = if (selectedCategory == GatePassCategory.LATE_IN) "Expected arrival time" else "Expected return time"
}
