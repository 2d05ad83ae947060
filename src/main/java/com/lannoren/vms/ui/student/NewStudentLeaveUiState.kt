package com.lannoren.vms.ui.student

import com.lannoren.vms.data.api.dto.StudentLeaveDto
import com.lannoren.vms.data.api.dto.ValueLabelDto
import java.time.LocalDate
import java.time.temporal.ChronoUnit

data class NewStudentLeaveUiState(
    /** True while the leave metadata is loading. */
    val isInitialLoading: Boolean = true,
    val error: String? = null,

    // ── Meta-derived config ────────────────────────────────────────────
    val requiresEmergencyInfo: Boolean = false,
    val requiresHostelSelection: Boolean = false,
    val leaveTypes: List<ValueLabelDto> = emptyList(),
    val requiresRectorApproval: Boolean = false,
    /**
     * Who will review this leave, by role. The routing explainer reads
     * these names only.
     */
    val rectorNames: List<String> = emptyList(),
    val hodNames: List<String> = emptyList(),

    // ── Form fields ────────────────────────────────────────────────────
    val leaveType: String? = null,
    val startDate: LocalDate? = null,
    val endDate: LocalDate? = null,
    val destinationAddress: String = "",
    val purposeDescription: String = "",

    // ── Submission ─────────────────────────────────────────────────────
    val validationError: String? = null,
    val isSubmitting: Boolean = false,
    val submitError: String? = null,
    /** Non-null once the backend has accepted the request. */
    val created: StudentLeaveDto? = null
) {
    /** Inclusive day span, or null if either date is unset / end < start. */
    val days: Int?
        get() {
            val s = startDate ?: return null
            val e = endDate ?: return null
            // A reversed range yields null rather than a zero or negative count.
            if (e.isBefore(s)) return null
            // DAYS.between excludes the end date, so adding 1 makes the count inclusive. A
            // same-day leave gives 0 + 1 = 1, and a span of three calendar days gives 2 + 1 = 3.
            return (ChronoUnit.DAYS.between(s, e) + 1).toInt()
        }

    /**
     * The approval-path explainer sentence. Null when no reviewer names
     * are known for the route; the UI then omits the explainer.
     */
    val approvalRouteSentence: String?
        get() {
            // takeIf turns an empty list into null, so the branches below test only whether names
            // are known.
            val rectorList = rectorNames.takeIf { it.isNotEmpty() }?.joinToString(", ")
            val hodList = hodNames.takeIf { it.isNotEmpty() }?.joinToString(", ")
            // Branch order matters. When rector approval is required but no rector names are
            // known, the HOD-only sentence is used.
            return when {
                requiresRectorApproval && rectorList != null && hodList != null ->
                    "Goes to $rectorList (hostel rector) first, then $hodList for final approval."
                requiresRectorApproval && rectorList != null ->
                    "Goes to $rectorList (hostel rector) first, then your HOD."
                hodList != null ->
                    "Goes to $hodList for approval."
                else -> null
            }
        }
}
