/*
 * Turns notification data into typed navigation targets. putExtras writes a type string and
 * integer ids into an Intent, and fromIntent reads them back into one of three DeepLink cases.
 */
package com.lannoren.vms.ui.nav

import android.content.Intent

/**
 * Deep-link targets parsed out of notification intent extras. A missing type or a missing/invalid
 * id parses to `null`.
 */
sealed class DeepLink {
    data class VisitorApproval(val visitorId: Int) : DeepLink()

    data class GatePassApproval(val gatePassId: Int) : DeepLink()

    data class GatePassDecision(val gatePassId: Int) : DeepLink()

    companion object {
        private const val EXTRA_TYPE = "notification_type"
        private const val EXTRA_VISITOR_ID = "visitor_id"
        private const val EXTRA_GATE_PASS_ID = "gate_pass_id"

        fun fromIntent(intent: Intent?): DeepLink? {
            // A missing extra reads as -1, and any id of zero or below becomes null, so visitor_id
            // 0 yields no link.
            val id = { extra: String -> intent?.getIntExtra(extra, -1)?.takeIf { it > 0 } }
            // An unknown or absent type string falls to else and gives null.
            return when (intent?.getStringExtra(EXTRA_TYPE)) {
                "visitor_approval" -> id(EXTRA_VISITOR_ID)?.let { VisitorApproval(it) }
                "gate_pass_approval" -> id(EXTRA_GATE_PASS_ID)?.let { GatePassApproval(it) }
                "gate_pass_decided" -> id(EXTRA_GATE_PASS_ID)?.let { GatePassDecision(it) }
                else -> null
            }
        }

        /** Writes the same extras [fromIntent] reads back. */
        fun putExtras(intent: Intent, type: String, data: Map<String, String>) {
            intent.putExtra(EXTRA_TYPE, type)
            // A non-numeric id is skipped, so fromIntent later reads -1 and returns null for that
            // type.
            data["visitor_id"]?.toIntOrNull()?.let { intent.putExtra(EXTRA_VISITOR_ID, it) }
            data["gate_pass_id"]?.toIntOrNull()?.let { intent.putExtra(EXTRA_GATE_PASS_ID, it) }
        }
    }
}
