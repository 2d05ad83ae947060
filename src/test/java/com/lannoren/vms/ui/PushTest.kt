/*
 * Checks what the app does with push messages and device tokens. A push is delivered by calling
 * onMessageReceived on a service built by Robolectric, and the tests follow what happens next. An
 * actionable approval push starts ApprovalAlertService, whose Approve action approves the visitor
 * and stops the ringing. A plain visitor push posts a notification whose tap opens MainActivity on
 * that visitor, and the full-screen alert activity rejects with a preset reason. PushTest runs
 * under VmsAppRule, while PushAlertTest chains StubBackendRule around an empty compose rule and
 * launches activities itself.
 */
package com.lannoren.vms.ui

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.messaging.RemoteMessage
import com.lannoren.vms.MainActivity
import com.lannoren.vms.StubBackendRule
import com.lannoren.vms.VmsAppRule
import com.lannoren.vms.push.ApprovalAlertPayload
import com.lannoren.vms.push.ApprovalAlertService
import com.lannoren.vms.push.VmsFirebaseMessagingService
import com.lannoren.vms.ui.approvalalert.IncomingApprovalActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * A getter, so the application context is looked up on each use rather than stored.
 */
private val context get() = ApplicationProvider.getApplicationContext<Context>()

/** The push service hands the app a message, as Firebase would. */
private fun push(data: Map<String, String>, title: String? = null) =
    Robolectric.setupService(VmsFirebaseMessagingService::class.java)
        .onMessageReceived(RemoteMessage(data, title?.let { RemoteMessage.Notification(it, "at the gate") }))

/**
 * Polls condition every 20 ms for up to 10 seconds, idling the main looper between checks so
 * main-thread work can run. Once the deadline passes, check throws IllegalStateException.
 */
private fun waitUntil(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "condition not met in time" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}

@RunWith(RobolectricTestRunner::class)
class PushTest {
    @get:Rule val app = VmsAppRule()

    private fun visitor(name: String) = app.data.visitors.first { it.fullName == name }

    @Test
    fun approveFromTheAlertNotificationApprovesTheVisitorAndStopsTheRinging() {
        // Signs in through the repository directly, so a session exists when the push arrives
        // without any screen being driven.
        runBlocking { app.backend.container.authRepository.login("staff@lannoren.test", "staff123", "test") }
        val id = visitor("Rohan Gupta").id
        // With actionable and can_decide both set to "1", this push must start
        // ApprovalAlertService with ACTION_START, which the next lines check.
        push(mapOf("type" to "visitor_approval", "actionable" to "1", "visitor_id" to "$id", "can_decide" to "1", "visitor_name" to "Rohan Gupta"))
        val app0 = shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>())
        // nextStartedService takes the oldest startService intent Robolectric recorded and removes
        // it, so the later call returns the stop intent.
        val start = app0.nextStartedService
        assertEquals(ApprovalAlertService.ACTION_START, start.action)
        // Robolectric only records the start, so the service is built with that intent and
        // startCommand runs its start handling, which posts the foreground notification read next.
        val service = Robolectric.buildService(ApprovalAlertService::class.java, start).create().startCommand(0, 1)
        val alert = shadowOf(service.get()).lastForegroundNotification
        // Sending the Approve action's PendingIntent does what tapping that action on the
        // notification would do.
        alert.actions.first { it.title == "Approve" }.actionIntent.send()
        waitUntil { visitor("Rohan Gupta").status == "approved" }
        val stop = app0.nextStartedService
        assertEquals("com.lannoren.vms.approval_alert.STOP", stop.action)
        // The stop intent is passed to the same service instance, which must then stop itself.
        service.withIntent(stop).startCommand(0, 2)
        assertTrue(shadowOf(service.get()).isStoppedBySelf)
    }

    @Test
    fun signInRegistersTheDeviceTokenAndSignOutRemovesIt() {
        app.signIn("staff@lannoren.test", "staff123")
        app.waitFor("Rohan Gupta")
        waitUntil { app.data.deviceTokens[5].orEmpty().isNotEmpty() }
        app.compose.onNodeWithContentDescription("Menu").performClick()
        app.click("Sign Out")
        app.waitFor("Sign in")
        waitUntil { app.data.deviceTokens[5].orEmpty().isEmpty() }
    }
}

@RunWith(RobolectricTestRunner::class)
class PushAlertTest {
    private val backend = StubBackendRule()
    private val compose = createEmptyComposeRule()
    /**
     * RuleChain makes the stub backend the outer rule, so it is set up before the compose rule and
     * torn down after it.
     */
    @get:Rule val rules: RuleChain = RuleChain.outerRule(backend).around(compose)

    @Test
    fun aVisitorPushPostsANotificationWhoseTapOpensTheAppOnThatVisitor() {
        runBlocking { backend.container.authRepository.login("staff@lannoren.test", "staff123", "test") }
        val visitor = backend.data.visitors.first { it.fullName == "Sneha Iyer" }
        push(mapOf("type" to "visitor_approval", "visitor_id" to visitor.id.toString()), title = "New visitor: Sneha Iyer")
        // Picks the posted notification by its title extra, android.title, among all those that
        // Robolectric recorded.
        val posted = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications
            .first { it.extras.getString("android.title") == "New visitor: Sneha Iyer" }
        // savedIntent is the intent wrapped in the content PendingIntent, so launching
        // MainActivity with it does what a tap would do; use closes the scenario at the end.
        ActivityScenario.launch<MainActivity>(shadowOf(posted.contentIntent).savedIntent).use {
            compose.waitUntil(10_000) {
                shadowOf(Looper.getMainLooper()).idle()
                // The wait ends once a node shows this visitor's code followed by its Pending
                // label.
                compose.onAllNodesWithText("${visitor.visitorCode} · Pending").fetchSemanticsNodes().isNotEmpty()
            }
        }
    }

    @Test
    fun theFullScreenAlertRejectsWithAQuickReason() {
        runBlocking { backend.container.authRepository.login("staff@lannoren.test", "staff123", "test") }
        val visitor = backend.data.visitors.first { it.fullName == "Sneha Iyer" }
        // fromData must accept this map, hence the non-null assertion; writeTo puts the payload
        // into the activity's launch intent.
        val payload = ApprovalAlertPayload.fromData(mapOf("type" to "visitor_approval", "visitor_id" to "${visitor.id}", "can_decide" to "1", "visitor_name" to "Sneha Iyer"))!!
        ActivityScenario.launch<IncomingApprovalActivity>(payload.writeTo(Intent(context, IncomingApprovalActivity::class.java))).use {
            compose.onNodeWithText("Sneha Iyer is waiting at the gate for your approval.").assertExists()
            compose.onNodeWithText("Reject").performClick()
            // The preset reason is tapped rather than typed, and the stored rejectionReason must
            // equal its text.
            compose.onNodeWithText("Not available right now").performClick()
            waitUntil { backend.data.visitors.first { it.id == visitor.id }.status == "rejected" }
            assertEquals("Not available right now", backend.data.visitors.first { it.id == visitor.id }.rejectionReason)
        }
    }
}
