/*
 * Holds the immutable state of the new student gate pass form: loading and error flags, the
 * category and reason-type lists, the user's choices and the submission result. Getters look up
 * the chosen category and reason type by their value and derive from them which fields show,
 * whether a return time is required, a label and the approval route text. Nothing derived is
 * stored, so each copy recomputes it from the current fields.
 */
package com.lannoren.vms.ui.student

import com.lannoren.vms.data.api.dto.GatePassCategory
import com.lannoren.vms.data.api.dto.StudentGatePassCategoryDto
import com.lannoren.vms.data.api.dto.StudentGatePassDto
import com.lannoren.vms.data.api.dto.StudentReasonTypeDto
import java.time.LocalDateTime

data class NewStudentPassUiState(
    val isLoading: Boolean = true,
    val error: String? = null,
    val requiresEmergencyInfo: Boolean = false,
    val requiresHostelSelection: Boolean = false,
    val categories: List<StudentGatePassCategoryDto> = emptyList(),
    val reasonTypes: List<StudentReasonTypeDto> = emptyList(),
    val approverNames: List<String> = emptyList(),
    // Hostel rectors who approve before the approvers in approverNames.
    val hostelApproverNames: List<String> = emptyList(),
    val selectedCategory: String? = null,
    val selectedReasonType: String? = null,
    val reasonDetail: String = "",
    val destination: String = "",
    val expectedDeparture: LocalDateTime? = null,
    val expectedReturn: LocalDateTime? = null,
    val formError: String? = null,
    val isSubmitting: Boolean = false,
    val submitError: String? = null,
    val createdPass: StudentGatePassDto? = null,
) {
    /**
     * Searched on every read; null when nothing is selected or no entry matches, which makes
     * showExpectedDeparture and showExpectedReturn false.
     */
    private val category: StudentGatePassCategoryDto?
        get() = categories.firstOrNull { it.value == selectedCategory }

    private val reason: StudentReasonTypeDto?
        get() = reasonTypes.firstOrNull { it.value == selectedReasonType }

    val categoryDescription: String? get() = category?.description

    /**
     * LATE_IN hides the destination; any other selected value shows it, even one missing from
     * categories.
     */
    val showDestination: Boolean get() = selectedCategory != null && selectedCategory != GatePassCategory.LATE_IN

    val showExpectedDeparture: Boolean get() = category?.requiresExpectedDeparture == true

    val showExpectedReturn: Boolean get() = category?.recordsIn == true

    /**
     * Only LATE_IN always requires it and IN_BETWEEN requires it when the chosen reason says so;
     * other categories never do, even when showExpectedReturn is true.
     */
    val expectedReturnRequired: Boolean
        get() = when (selectedCategory) {
            GatePassCategory.LATE_IN -> true
            GatePassCategory.IN_BETWEEN -> reason?.requiresExpectedReturn == true
            else -> false
        }

    val expectedReturnLabel: String
        get() = when (selectedCategory) {
            GatePassCategory.LATE_IN -> "Expected arrival (IN) time"
            else -> "Expected return (IN) time"
        }

    // Returns a sentence describing who-approves-in-what-order, or null when nothing applies.
    val approvalRouteSentence: String? get() {
        // takeIf turns an empty list into null, so hostel names A and B with no approvers give
        // "Goes to A, B (hostel rector) for approval."
        val hostel = hostelApproverNames.takeIf { it.isNotEmpty() }?.joinToString(", ")
        val acad = approverNames.takeIf { it.isNotEmpty() }?.joinToString(", ")
        return when {
            hostel != null && acad != null ->
                "Goes to $hostel (hostel rector) first, then $acad for final approval."
            hostel != null -> "Goes to $hostel (hostel rector) for approval."
            acad != null -> "Goes to $acad for approval."
            else -> null
        }
    }
}
