package com.lannoren.vms

import android.app.Application
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.ContentResolver
import android.media.AudioAttributes
import android.net.Uri
import com.lannoren.vms.data.AppContainer

/**
 * Application entry point. Owns the manual DI [AppContainer].
 */
class VmsApplication : Application() {

    /**
     * Assigned once in onCreate; reading it before Application.onCreate has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var container: AppContainer
        private set

    override fun onCreate() {
        super.onCreate()
        container = AppContainer(this)
        createNotificationChannels()
    }

    /**
     * Runs on every launch. Re-creating a channel with an existing ID only updates its name and
     * description, so the sound and importance set here take effect only the first time an ID is
     * registered.
     */
    private fun createNotificationChannels() {
        val manager = getSystemService(NotificationManager::class.java)

        // Channel sounds/importance cannot be changed once created, so the
        // old channel is deleted and replaced by a new one.
        manager.deleteNotificationChannel("gate_pass_alerts")

        // Approvals for new visitors and gate passes, at HIGH importance so it
        // makes a sound.
        val approvals = NotificationChannel(
            NOTIFICATION_CHANNEL_ID,
            "Approvals",
            NotificationManager.IMPORTANCE_HIGH,
        ).apply {
            description = "New visitors and gate passes waiting on your approval."
        }
        manager.createNotificationChannel(approvals)

        // Gate pass alerts channel, ringing with the bundled 5-second ringer.
        val ringerUri = Uri.Builder()
            .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
            .authority(packageName)
            .appendPath(R.raw.gate_pass_ringer.toString())
            .build()

        val gatePassAlertsChannel = NotificationChannel(
            GATE_PASS_ALERTS_CHANNEL_ID,
            "Visitor & Gate Pass Requests",
            NotificationManager.IMPORTANCE_HIGH   // heads-up + sound
        ).apply {
            description = "A visitor at the gate or a gate pass waiting for your approval — rings for 5 seconds."
            // The sound is fixed once the channel exists on the device, so switching to a
            // different ringer needs a new channel ID. The URI finds the raw resource by its
            // numeric ID within this package.
            setSound(
                ringerUri,
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build()
            )
        }
        manager.createNotificationChannel(gatePassAlertsChannel)

        // Approval ring channel, ringing with the bundled 10-second ringer.
        val ring10sUri = Uri.Builder()
            .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
            .authority(packageName)
            .appendPath(R.raw.approval_ringer_10s.toString())
            .build()

        val approvalAlertsChannel = NotificationChannel(
            APPROVAL_ALERTS_CHANNEL_ID,
            "Approval requests",
            NotificationManager.IMPORTANCE_HIGH
        ).apply {
            description = "A gate pass or visitor waiting for your approval — rings for 10 seconds."
            setSound(
                ring10sUri,
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build()
            )
        }
        manager.createNotificationChannel(approvalAlertsChannel)

        // Visitor / gate-pass request alerts. Deliberately silent and without
        // vibration, and shown in full on the lock screen.
        val channel = NotificationChannel(
            VISITOR_ALERTS_CHANNEL_ID,
            "Visitor & gate pass alerts",
            NotificationManager.IMPORTANCE_HIGH,
        ).apply {
            description =
                "Beeps, then says who is waiting for your approval three times, " +
                    "with Approve, Reject and Silence."
            // Passing null for both means no sound at all, not the default notification sound.
            setSound(null, null)
            enableVibration(false)
            lockscreenVisibility = Notification.VISIBILITY_PUBLIC
        }
        manager.createNotificationChannel(channel)
    }

    companion object {
        /**
         * These IDs persist in the system notification settings. Changing one leaves the old
         * channel behind unless it is deleted, as is done for "gate_pass_alerts".
         */
        const val NOTIFICATION_CHANNEL_ID = "approvals"
        const val GATE_PASS_ALERTS_CHANNEL_ID = "gate_pass_alerts_v2"
        const val APPROVAL_ALERTS_CHANNEL_ID = "approval_alerts_v3"
        const val VISITOR_ALERTS_CHANNEL_ID = "visitor_alerts_v1"
    }
}
