package com.lannoren.vms.ui.studentapprovals

import com.lannoren.vms.data.api.dto.StudentGatePassDto
import com.lannoren.vms.data.api.dto.StudentLeaveDto

/** One row of the approvals queue — a leave (tagged with its desk) or a gate pass. */
sealed interface ApprovalRow {
    val key: String
    val canDecide: Boolean
    /** The server demands a decision note for this request. */
    val requiresApprovalReason: Boolean

    data class Leave(val leave: StudentLeaveDto, val desk: StudentDesk) : ApprovalRow {
        /**
         * The desk name keeps one leave id distinct across desks, e.g. "leave-LEAVES-7" versus
         * "leave-HOSTEL_LEAVES-7".
         */
        override val key: String get() = "leave-${desk.name}-${leave.id}"
        override val canDecide: Boolean get() = leave.canDecide
        override val requiresApprovalReason: Boolean get() = leave.requiresApprovalReason
    }

    data class Pass(val pass: StudentGatePassDto) : ApprovalRow {
        /**
         * The "pass-" prefix stops a pass from sharing a key with a leave that has the same id.
         */
        override val key: String get() = "pass-${pass.id}"
        override val canDecide: Boolean get() = pass.canDecide
        override val requiresApprovalReason: Boolean get() = pass.requiresApprovalReason
    }
}
