package com.lannoren.vms.ui.approvals

/** Sort key off either kind's own submission timestamp. */
private fun ApprovalItem.sortKey(): String =
    when (this) {
        is ApprovalItem.Pass -> pass.createdAt ?: pass.expectedDeparture.orEmpty()
        is ApprovalItem.Visit -> visit.createdAt ?: visit.visitDate.orEmpty()
    }
