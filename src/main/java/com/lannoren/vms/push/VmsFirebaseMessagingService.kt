package com.lannoren.vms.push

import android.app.PendingIntent
import android.content.Intent
import android.net.Uri
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.lannoren.vms.MainActivity
import com.lannoren.vms.R
import com.lannoren.vms.VmsApplication
import com.lannoren.vms.ui.nav.DeepLink
import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Receives FCM messages and shows a system tray notification, then opens the
 * matching approval / detail screen when the user taps the notification.
 */
class VmsFirebaseMessagingService : FirebaseMessagingService() {

    /**
     * SupervisorJob keeps one failed registration from cancelling the scope for later launches; IO
     * suits the network call.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override fun onNewToken(token: String) {
        val container = (application as VmsApplication).container
        // The token argument is not passed on. Registration runs on the IO scope, off the callback
        // thread.
        scope.launch { container.pushTokenManager.registerCurrentDevice() }
    }

    override fun onMessageReceived(message: RemoteMessage) {
        // A message with no "type" is dropped, and no notification is shown.
        val type = message.data["type"] ?: return

        // Actionable approvals are rendered through the Approve / Reject alert
        // instead of a plain notification.
        if (message.data["actionable"] == "1") {
            val payload = ApprovalAlertPayload.fromData(message.data)
            // If the actionable payload cannot be parsed, the message falls through to a plain
            // notification.
            if (payload != null) {
                ApprovalAlert.start(this, payload)
                return
            }
        }

        // The title/body are taken from the FCM `notification` block, with the
        // data payload as a fallback.
        val title = message.notification?.title ?: message.data["title"] ?: return
        val body = message.notification?.body ?: message.data["body"].orEmpty()

        // App-update pushes with an http(s) URL open that link directly with an
        // ACTION_VIEW intent. Every other category deep-links via DeepLink.
        val externalUrl = message.data["url"]
            ?.takeIf { type == "app_update" && it.startsWith("http") }

        // NEW_TASK is required because the activity is started from a service context, not an
        // activity.
        val tapIntent = if (externalUrl != null) {
            Intent(Intent.ACTION_VIEW, Uri.parse(externalUrl)).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
        } else {
            Intent(this, MainActivity::class.java).apply {
                // CLEAR_TOP reuses a running MainActivity and clears anything above it, so the
                // deep link lands on top.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                DeepLink.putExtras(this, type, message.data)
            }
        }
        // A random request code keeps each PendingIntent distinct, so FLAG_UPDATE_CURRENT cannot
        // overwrite the extras of an earlier notification that is still showing.
        val pending = PendingIntent.getActivity(
            this,
            Random.nextInt(),
            tapIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // Honour the channel id the backend asked for (via
        // data["android_channel_id"]), falling back by `type`. Both alert
        // channel ids are delivered on "approval_alerts_v3".
        val channelId = message.data["android_channel_id"]?.let { wanted ->
            when (wanted) {
                VmsApplication.GATE_PASS_ALERTS_CHANNEL_ID,
                VmsApplication.APPROVAL_ALERTS_CHANNEL_ID -> VmsApplication.APPROVAL_ALERTS_CHANNEL_ID
                VmsApplication.NOTIFICATION_CHANNEL_ID -> VmsApplication.NOTIFICATION_CHANNEL_ID
                else -> defaultChannelFor(type)
            }
        } ?: defaultChannelFor(type)

        // PRIORITY_HIGH only matters below Android O; from O on, the channel's importance decides.
        val notification = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.drawable.lannoren_crest)
            .setContentTitle(title)
            .setContentText(body)
            .setAutoCancel(true)
            .setContentIntent(pending)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .build()

        // A random id gives each push its own tray entry, and any exception from notify is
        // swallowed so the service does not crash.
        runCatching {
            NotificationManagerCompat.from(this).notify(Random.nextInt(), notification)
        }
    }

    /**
     * Only gate_pass_approval maps to the alert channel; every other type uses "approvals".
     */
    private fun defaultChannelFor(type: String): String =
        when (type) {
            "gate_pass_approval" -> VmsApplication.APPROVAL_ALERTS_CHANNEL_ID
            "app_update" -> VmsApplication.NOTIFICATION_CHANNEL_ID
            else -> VmsApplication.NOTIFICATION_CHANNEL_ID
        }
}
