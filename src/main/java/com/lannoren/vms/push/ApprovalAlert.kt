package com.lannoren.vms.push

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.RemoteInput
import androidx.core.content.ContextCompat
import com.lannoren.vms.R
import com.lannoren.vms.VmsApplication
import com.lannoren.vms.ui.approvalalert.IncomingApprovalActivity

/**
 * Full-screen approval alert for a host's visitor approval and an employee's
 * gate-pass request.
 *
 * The alert rings through [ApprovalAlertService]; when that service cannot be
 * started, the full-screen notification is posted directly instead. The
 * notification carries CATEGORY_CALL and a full-screen intent that opens
 * [IncomingApprovalActivity].
 */
object ApprovalAlert {

    /** How long the alert rings. */
    const val RING_MILLIS = 30_000L

    /** Sent when the alert notification is swiped away. */
    const val ACTION_DISMISSED = "com.lannoren.vms.approval_alert.DISMISSED"

    /** The "Reject" action : carries the reason as a remote input. */
    const val ACTION_REJECT = "com.lannoren.vms.approval_alert.REJECT"

    const val ACTION_APPROVE = "com.lannoren.vms.approval_alert.APPROVE"
    const val ACTION_SILENCE = "com.lannoren.vms.approval_alert.SILENCE"

    /** Remote-input key carried by the notification's Reject action. */
    const val KEY_REJECT_REASON = "approval_alert_reject_reason"

    /** A held request older than this is no longer handed out. */
    private const val ACTIVE_TAKEOVER_MILLIS = 1_800_000L

    /**
     * The request currently presented full-screen, held singly until the
     * activity consumes it or it is cleared.
     */
    @Volatile
    private var active: ApprovalAlertPayload? = null

    /** When [active] was last set. */
    @Volatile
    private var activeAt: Long = 0L

    /**
     * Takes the held request, if any. It is removed either way; a request held
     * for longer than [ACTIVE_TAKEOVER_MILLIS] is dropped instead of returned.
     */
    fun consumeActive(): ApprovalAlertPayload? = synchronized(this) {
        // The held request is cleared before its age is checked, so a stale request is dropped
        // rather than left for a later call.
        val waiting = active
        active = null
        // With the 1,800,000 ms limit, a request held for 31 minutes returns null.
        if (waiting == null || System.currentTimeMillis() - activeAt > ACTIVE_TAKEOVER_MILLIS) null else waiting
    }

    /**
     * Forget the held request. With a payload, only when the held one has the
     * same notification id; with `null`, unconditionally.
     */
    fun clearActive(payload: ApprovalAlertPayload? = null) = synchronized(this) {
        // Matching on notification id keeps a late action for an older request from clearing a
        // newer one that replaced it.
        if (payload == null || active?.notificationId == payload.notificationId) active = null
    }

    /** Hold the request and start the ringing service for it. */
    fun start(context: Context, payload: ApprovalAlertPayload) {
        // The request is held before the service starts, so the activity opened by the full-screen
        // intent can consume it.
        synchronized(this) {
            active = payload
            activeAt = System.currentTimeMillis()
        }
        // The request travels in the intent extras as well as in the held copy.
        val intent = payload.writeTo(
            Intent(context, ApprovalAlertService::class.java)
                .setAction(ApprovalAlertService.ACTION_START),
        )
        try {
            // Android can refuse to start a foreground service from the background. Any throwable
            // here falls back to posting the notification.
            ContextCompat.startForegroundService(context, intent)
        } catch (denied: Throwable) {
            // The service could not start; post the full-screen notification directly.
            post(context, build(context, payload, VmsApplication.APPROVAL_ALERTS_CHANNEL_ID), payload)
        }
    }

    fun stopRinging(context: Context) {
        try {
            context.startService(
                Intent(context, ApprovalAlertService::class.java)
                    .setAction("com.lannoren.vms.approval_alert.STOP"),
            )
        } catch (_: Throwable) {
            // Nothing to stop when the service cannot be reached.
        }
    }

    /** Per-request slot so two simultaneous alerts do not overwrite each other. */
    private fun requestCode(payload: ApprovalAlertPayload, slot: Int): Int =
        payload.notificationId * 10 + slot

    /** The high-importance, full-screen notification for a request. */
    fun build(
        context: Context,
        payload: ApprovalAlertPayload,
        channelId: String = VmsApplication.VISITOR_ALERTS_CHANNEL_ID,
    ): Notification {
        // This intent is shared by the content tap, the full-screen intent and the Review action.
        // CLEAR_TOP brings an existing approval screen forward instead of stacking a second one.
        val openPending = PendingIntent.getActivity(
            context,
            requestCode(payload, slot = 1),
            payload.writeTo(Intent(context, IncomingApprovalActivity::class.java))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
        // Slots give each PendingIntent of one request its own request code. For notification id
        // 700005, slots 1 to 6 give 7000051 to 7000056, so FLAG_UPDATE_CURRENT replaces only that
        // request's matching intent.
        val dismissedPending = PendingIntent.getBroadcast(
            context,
            requestCode(payload, slot = 2),
            payload.writeTo(Intent(context, ApprovalAlertActionReceiver::class.java).setAction(ACTION_DISMISSED)),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )

        // Precedence is: security-approved visits first, then a sent body, then the kind's default
        // text.
        val contentText = when {
            // Security approves at the gate; the host is told who is there.
            payload.securityApproves ->
                "${payload.name} is at the gate to meet you. Security will approve the visit."
            payload.body.isNotBlank() -> payload.body
            payload.kind == ApprovalAlertKind.GATE_PASS ->
                "${payload.name} is waiting for your approval to leave."
            else -> "${payload.name} is waiting for your approval."
        }
        // For gate passes the category line is left out of the details.
        val details = payload.details
            .filterNot { payload.kind == ApprovalAlertKind.GATE_PASS && it == payload.category }
            .joinToString("\n")

        // Blank parts are dropped from the expanded text, so an empty details list adds no
        // trailing line.
        val builder = NotificationCompat.Builder(context, channelId)
            .setSmallIcon(R.drawable.lannoren_crest)
            .setContentTitle(payload.title)
            .setContentText(contentText)
            .setStyle(NotificationCompat.BigTextStyle().bigText(listOf(contentText, details).filter { it.isNotBlank() }.joinToString("\n")))
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setCategory(NotificationCompat.CATEGORY_CALL)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setContentIntent(openPending)
            .setFullScreenIntent(openPending, true)
            .setDeleteIntent(dismissedPending)
            .setAutoCancel(false)

        // Without the right to decide, only Silence is offered.
        if (payload.canDecide) {
            val rejectInput = RemoteInput.Builder(KEY_REJECT_REASON)
                .setLabel("Reason for rejecting")
                .build()
            // The Reject intent must be mutable so the system can add the typed reason to it. The
            // other intents stay immutable.
            builder.addAction(
                NotificationCompat.Action.Builder(
                    0,
                    "Reject",
                    PendingIntent.getBroadcast(
                        context,
                        requestCode(payload, slot = 3),
                        payload.writeTo(Intent(context, ApprovalAlertActionReceiver::class.java).setAction(ACTION_REJECT)),
                        PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT, // mutable: carries RemoteInput
                    ),
                ).addRemoteInput(rejectInput).setAllowGeneratedReplies(false).build(),
            )
            // Otherwise Review opens the full-screen activity instead of deciding from the shade.
            if (payload.oneTapApprove) {
                builder.addAction(
                    0,
                    "Approve",
                    PendingIntent.getBroadcast(
                        context,
                        requestCode(payload, slot = 4),
                        payload.writeTo(Intent(context, ApprovalAlertActionReceiver::class.java).setAction(ACTION_APPROVE)),
                        PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
                    ),
                )
            } else {
                builder.addAction(0, "Review", openPending)
            }
        }
        // Silence is always offered. In the receiver it stops the ringing and clears the held
        // request without sending a decision.
        builder.addAction(
            0,
            "Silence",
            PendingIntent.getBroadcast(
                context,
                requestCode(payload, slot = 6),
                payload.writeTo(Intent(context, ApprovalAlertActionReceiver::class.java).setAction(ACTION_SILENCE)),
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
            ),
        )
        return builder.build()
    }

    /**
     * A plain, dismissible, silent result notification shown after an action
     * taken from the alert notification completes.
     */
    fun showResult(context: Context, payload: ApprovalAlertPayload, text: String, isError: Boolean) {
        // Slot 5 keeps this intent apart from the alert's own open intent for the same request.
        val openPending = PendingIntent.getActivity(
            context,
            requestCode(payload, slot = 5),
            payload.openInAppIntent(context),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
        val notification = NotificationCompat.Builder(context, VmsApplication.NOTIFICATION_CHANNEL_ID)
            .setSmallIcon(R.drawable.lannoren_crest)
            .setContentTitle(if (isError) "Couldn't update ${payload.name}" else payload.name)
            .setContentText(text)
            .setStyle(NotificationCompat.BigTextStyle().bigText(text))
            .setContentIntent(openPending)
            .setAutoCancel(true)
            .setOnlyAlertOnce(true)
            .setSilent(true)
            .build()
        // The result uses the same id as the alert, so it replaces the alert notification in the
        // shade.
        post(context, notification, payload)
    }

    /** Posts under the payload's notification id, replacing what is shown there. */
    private fun post(context: Context, notification: Notification, payload: ApprovalAlertPayload) {
        try {
            NotificationManagerCompat.from(context).notify(payload.notificationId, notification)
        } catch (_: Throwable) {
            // Posting failures are ignored.
        }
    }
}
