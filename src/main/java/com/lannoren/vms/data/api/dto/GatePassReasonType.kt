package com.lannoren.vms.data.api.dto

// ─── Gate Pass Reason Types ───────────────────────────────────────────────

object GatePassReasonType {
    /**
     * Compile-time constant string, usable in annotations and when branches.
     */
    const val MEDICAL = "medical"
}
