/*
 * Holds the three string codes a gate pass category can take.
 */
package com.lannoren.vms.data.api.dto

// ─── Gate Pass Categories ─────────────────────────────────────────────────

object GatePassCategory {
    const val EARLY_EXIT  = "early_exit"
    const val LATE_IN     = "late_in"
    const val IN_BETWEEN  = "in_between"
}
