package com.lannoren.vms.ui.approvals

import com.lannoren.vms.data.api.dto.EmployeeGatePassDto
import com.lannoren.vms.data.api.dto.InstituteVisitDto

/**
 * A single approval row — either an employee gate pass or a visitor request.
 * The approvals screen lists both kinds in one place and wraps each in this
 * shared type.
 */
sealed interface ApprovalItem {
    /** Stable, kind-prefixed key. */
    val key: String

    /**
     * The kind prefix keeps keys unique when a pass and a visit share the same numeric id.
     */
    data class Pass(val pass: EmployeeGatePassDto) : ApprovalItem {
        override val key: String get() = "gatepass-${pass.id}"
    }

    data class Visit(val visit: InstituteVisitDto) : ApprovalItem {
        override val key: String get() = "visit-${visit.id}"
    }
}
