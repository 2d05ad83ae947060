package com.lannoren.vms.ui.studentapprovals

/** What the approvals screen renders. Immutable — every change produces a new copy via [copy]. */
data class StudentApprovalsUiState(
    val desks: List<StudentDesk>,
    val activeDesk: StudentDesk,
    val filter: DeskFilter = DeskFilter.PENDING,
    val isLoading: Boolean = true,
    val notPermitted: Boolean = false,
    val errorMessage: String? = null,
    val rows: List<ApprovalRow> = emptyList(),
    /** A record opened for approve/reject. */
    val selected: ApprovalRow? = null,
    /** null = just viewing; otherwise which way the decision panel is set to decide. */
    val decision: Decision? = null,
    val reason: String = "",
    val isSubmitting: Boolean = false,
    /** Error from the last approve/reject attempt. */
    val actionError: String? = null,
    /** One-off note for the user. */
    val message: String? = null,
)
