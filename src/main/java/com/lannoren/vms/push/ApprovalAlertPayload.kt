package com.lannoren.vms.push

import android.content.Context
import android.content.Intent
import com.lannoren.vms.MainActivity
import com.lannoren.vms.VmsApplication
import com.lannoren.vms.data.network.ApiResult
import com.lannoren.vms.ui.nav.DeepLink

/**
 * Everything the native approval alert needs to render itself and act:
 * the scalar approval fields plus pre-composed text lines. Built from the
 * push `data` map, then carried on an Intent so the alert surfaces can
 * rebuild it.
 */
data class ApprovalAlertPayload(
    val kind: ApprovalAlertKind,
    val id: Int,
    /** Notification title line. */
    val title: String,
    /** Notification body line. */
    val body: String,
    /** The directly-affected person's name (visitor or gate-pass owner). */
    val name: String,
    /** Clean one-line details shown on the alert + card (already user-facing). */
    val details: List<String>,
    val photoUrl: String?,
    /** Whether this screen may let the user approve/reject ([can_decide]). */
    val canDecide: Boolean,
    /** Approval requires a reason. */
    val requiresApprovalReason: Boolean,
    /** Visitors only — security owns the final decision (informational here). */
    val securityApproves: Boolean,
    val category: String,
) {

    /** True when the user may approve without giving a reason. */
    val oneTapApprove: Boolean get() = canDecide && !requiresApprovalReason

    /** Notification id offset by the kind's base so different kinds don't collide. */
    val notificationId: Int get() = kind.notificationBase + id

    // ── User-facing, audience-appropriate copy ──────────────────────────────

    val screenHeading: String get() = when (kind) {
        ApprovalAlertKind.VISITOR -> "Visitor at the gate"
        ApprovalAlertKind.GATE_PASS -> "Gate pass request"
    }

    /** The announcement sentence shown for this approval. */
    val announcement: String get() = when (kind) {
        ApprovalAlertKind.VISITOR ->
            if (securityApproves) "$name has arrived at the gate to meet you. Security will handle the approval."
            else "$name is waiting at the gate for your approval."
        ApprovalAlertKind.GATE_PASS -> {
            // A blank category drops the "for ..." phrase.
            val what = if (category.isNotBlank()) "a gate pass for $category" else "a gate pass"
            val ask = when {
                // oneTapApprove already implies canDecide, so it must be tested first. For
                // example, canDecide with a required reason gives " Please review.", and no
                // decision right gives no ask at all.
                oneTapApprove -> " Please approve."
                canDecide -> " Please review."
                else -> ""
            }
            "$name has applied for $what.$ask"
        }
    }

    /** Quick-tap reasons for rejecting from the alert / card. */
    val quickRejectReasons: List<String> get() = when (kind) {
        ApprovalAlertKind.VISITOR -> listOf(
            "Not expecting this visitor",
            "Not available right now",
            "Please meet another staff member",
        )
        ApprovalAlertKind.GATE_PASS -> listOf(
            "Not permitted at this time",
            "Please meet me before leaving",
            "Work is pending",
        )
    }

    fun approvedText(): String = when (kind) {
        ApprovalAlertKind.VISITOR -> "Approved — the visitor's pass has been sent."
        ApprovalAlertKind.GATE_PASS -> "Approved — $name's gate pass is ready."
    }

    // ── Action ──────────────────────────────────────────────────────────────

    /** Apply the decision through the matching repository from the app container. */
    suspend fun decide(context: Context, approve: Boolean, rejectionReason: String?): ApiResult<*> {
        // This cast requires the application class to be VmsApplication and throws otherwise.
        val container = (context.applicationContext as VmsApplication).container
        return when (kind) {
            // A visitor rejection passes rejectionReason through unchanged, including null; a gate pass one sends null as "".
            ApprovalAlertKind.VISITOR ->
                if (approve) container.myVisitorRepository.approve(id, null)
                else container.myVisitorRepository.reject(id, rejectionReason)
            ApprovalAlertKind.GATE_PASS ->
                if (approve) container.gatePassApprovalRepository.approve(id)
                else container.gatePassApprovalRepository.reject(id, rejectionReason.orEmpty())
        }
    }

    // ── Deep link ───────────────────────────────────────────────────────────

    /** Intent that opens the app on this approval's in-app screen via [DeepLink]. */
    fun openInAppIntent(context: Context): Intent =
        Intent(context, MainActivity::class.java)
            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            .also { DeepLink.putExtras(it, kind.pushType, mapOf(kind.idKey to id.toString())) }

    /** Carry the fields on the Intent so both alert surfaces can rebuild the payload. */
    fun writeTo(intent: Intent): Intent = intent.apply {
        // The kind is stored by enum name so fromIntent can match it back against entries.
        putExtra(K_KIND, kind.name)
        putExtra(K_ID, id)
        putExtra(K_TITLE, title)
        putExtra(K_BODY, body)
        putExtra(K_NAME, name)
        // The list is copied into an ArrayList because the Intent extra only takes ArrayList.
        putStringArrayListExtra(K_DETAILS, ArrayList(details))
        // A null photo URL is stored as-is, and fromIntent reads it back as null.
        putExtra(K_PHOTO, photoUrl)
        putExtra(K_CAN_DECIDE, canDecide)
        putExtra(K_REASON, requiresApprovalReason)
        putExtra(K_SECURITY, securityApproves)
        putExtra(K_CATEGORY, category)
    }

    companion object {
        /**
         * These keys are shared by writeTo and fromIntent, and changing one side alone makes
         * rebuilt payloads lose that field.
         */
        private const val K_KIND = "aa_kind"
        private const val K_ID = "aa_id"
        private const val K_TITLE = "aa_title"
        private const val K_BODY = "aa_body"
        private const val K_NAME = "aa_name"
        private const val K_DETAILS = "aa_details"
        private const val K_PHOTO = "aa_photo"
        private const val K_CAN_DECIDE = "aa_can_decide"
        private const val K_REASON = "aa_requires_reason"
        private const val K_SECURITY = "aa_security"
        private const val K_CATEGORY = "aa_category"

        /**
         * Build from a push `data` map, or null when it is not an approval
         * push (unknown type / missing id).
         */
        fun fromData(data: Map<String, String>): ApprovalAlertPayload? {
            val kind = ApprovalAlertKind.fromPushType(data["type"]) ?: return null
            // A missing or non-numeric id means this is not an approval push, so no alert is
            // built.
            val id = data[kind.idKey]?.toIntOrNull() ?: return null
            // Flags count as set only for exactly "1", so "true" or "yes" is read as false.
            val canDecide = data["can_decide"] == "1"
            val requiresReason = data["requires_approval_reason"] == "1"
            // A blank URL becomes null, so the alert treats it as no photo.
            val photo = data["photo_url"]?.takeIf { it.isNotBlank() }

            return when (kind) {
                ApprovalAlertKind.VISITOR -> {
                    val name = data["visitor_name"].orEmpty().ifBlank { "A visitor" }
                    // A missing or non-numeric count is treated as 0, which adds no companions
                    // line.
                    val companions = data["companions"]?.toIntOrNull() ?: 0
                    // Blank entries are dropped, so lines keep their order but leave no gaps.
                    // Purpose "Meeting", no origin and 2 companions give ["Meeting", "+2 with
                    // them"].
                    val details = listOf(
                        data["purpose"].orEmpty(),
                        data["coming_from"].orEmpty().takeIf { it.isNotBlank() }?.let { "Coming from $it" }.orEmpty(),
                        if (companions > 0) "+$companions with them" else "",
                    ).filter { it.isNotBlank() }
                    // Visitors carry no category, so the gate-pass-only wording never applies.
                    ApprovalAlertPayload(
                        kind = kind,
                        id = id,
                        title = data["title"].orEmpty().ifBlank { "New visitor: $name" },
                        body = data["body"].orEmpty(),
                        name = name,
                        details = details,
                        photoUrl = photo,
                        canDecide = canDecide,
                        requiresApprovalReason = requiresReason,
                        securityApproves = data["security_approves"] == "1",
                        category = "",
                    )
                }
                ApprovalAlertKind.GATE_PASS -> {
                    val name = data["subject_name"].orEmpty().ifBlank { "A colleague" }
                    val category = data["category"].orEmpty()
                    // Join the leaving and return times into one details line.
                    val leaving = data["leaving_at"].orEmpty()
                    val back = data["back_by"].orEmpty()
                    // "10:00" and "12:30" give "Leaving 10:00, back by 12:30". Only a leaving time
                    // gives "Leaving 10:00", and neither gives "", which is later filtered out.
                    val times = listOfNotNull(
                        leaving.takeIf { it.isNotBlank() }?.let { "Leaving $it" },
                        back.takeIf { it.isNotBlank() }?.let { "back by $it" },
                    ).joinToString(", ")
                    val details = listOf(
                        category,
                        data["reason"].orEmpty(),
                        data["destination"].orEmpty().takeIf { it.isNotBlank() }?.let { "Going to $it" }.orEmpty(),
                        times,
                        data["department"].orEmpty(),
                    ).filter { it.isNotBlank() }
                    // Security approval is visitor-only, so it is always false here regardless of
                    // the push data.
                    ApprovalAlertPayload(
                        kind = kind,
                        id = id,
                        title = data["title"].orEmpty().ifBlank { "Gate pass approval needed" },
                        body = data["body"].orEmpty(),
                        name = name,
                        details = details,
                        photoUrl = photo,
                        canDecide = canDecide,
                        requiresApprovalReason = requiresReason,
                        securityApproves = false,
                        category = category,
                    )
                }
            }
        }

        /** Rebuild from an Intent written by [writeTo], or null if kind/id missing. */
        fun fromIntent(intent: Intent?): ApprovalAlertPayload? {
            intent ?: return null
            val kindName = intent.getStringExtra(K_KIND) ?: return null
            // The kind is matched by enum name as written by writeTo, so renaming an entry makes
            // Intents already issued under the old name return null.
            val kind = ApprovalAlertKind.entries.firstOrNull { it.name == kindName } ?: return null
            // Only positive ids are accepted, so an Intent without the id extra (read as -1) or
            // with zero yields null instead of a payload.
            val id = intent.getIntExtra(K_ID, -1).takeIf { it > 0 } ?: return null
            return ApprovalAlertPayload(
                kind = kind,
                id = id,
                title = intent.getStringExtra(K_TITLE).orEmpty(),
                body = intent.getStringExtra(K_BODY).orEmpty(),
                name = intent.getStringExtra(K_NAME).orEmpty(),
                details = intent.getStringArrayListExtra(K_DETAILS).orEmpty(),
                photoUrl = intent.getStringExtra(K_PHOTO),
                canDecide = intent.getBooleanExtra(K_CAN_DECIDE, false),
                requiresApprovalReason = intent.getBooleanExtra(K_REASON, false),
                securityApproves = intent.getBooleanExtra(K_SECURITY, false),
                category = intent.getStringExtra(K_CATEGORY).orEmpty(),
            )
        }
    }
}
