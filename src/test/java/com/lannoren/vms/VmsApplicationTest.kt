/*
 * Checks, under Robolectric, the notification channels that exist once the application has
 * started. There must be exactly four channel ids. The two alert channels must have sounds that
 * point at raw resources in the app package. The visitor channel must have no sound, and the
 * approvals channel must have high importance.
 */
package com.lannoren.vms

import android.app.NotificationManager
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VmsApplicationTest {
    @Test
    fun startCreatesTheFourChannelsWithTheirRingers() {
        val app = ApplicationProvider.getApplicationContext<VmsApplication>()
        val manager = app.getSystemService(NotificationManager::class.java)
        val ids = manager.notificationChannels.map { it.id }.toSet()
        assertEquals(setOf("approvals", "gate_pass_alerts_v2", "approval_alerts_v3", "visitor_alerts_v1"), ids)
        // The sound is read as a Uri string; a channel with no sound gives null through ?., and
        // the visitor channel assertion below relies on that.
        fun soundOf(id: String) = manager.getNotificationChannel(id).sound?.toString()
        assertEquals("android.resource://com.lannoren.vms/${R.raw.gate_pass_ringer}", soundOf("gate_pass_alerts_v2"))
        assertEquals("android.resource://com.lannoren.vms/${R.raw.approval_ringer_10s}", soundOf("approval_alerts_v3"))
        assertNull(soundOf("visitor_alerts_v1"))
        assertEquals(NotificationManager.IMPORTANCE_HIGH, manager.getNotificationChannel("approvals").importance)
    }
}
