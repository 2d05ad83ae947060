package com.lannoren.vms.ui.gatepass

import com.lannoren.vms.data.api.dto.EmployeeGatePassDto
import com.lannoren.vms.data.api.dto.InstituteVisitDto

/**
 * A requester's own card: a gate pass or an institute visit.
 */
sealed interface MyPassItem {
    /**
     * Prefixed by kind, so a gate pass and a visit sharing an id still get distinct keys.
     */
    val key: String

    data class Pass(val pass: EmployeeGatePassDto) : MyPassItem {
        override val key: String get() = "gatepass-${pass.id}"
    }

    data class Visit(val visit: InstituteVisitDto) : MyPassItem {
        override val key: String get() = "visit-${visit.id}"
    }
}
