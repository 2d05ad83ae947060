/*
 * UI tests for the security staff screens: gate presence lists, Insights counts, the duty roster,
 * a guard's own leave and the admin's leave approvals. Each test drives the whole app through
 * VmsAppRule under Robolectric and checks both the screen text and the records in app.data. Tests
 * that need extra records add them to app.data before signing in, so the first screen that loads
 * can already show them. The private helpers sign in the admin, open a side-menu entry, wait for
 * an Insights row, and build a one-day leave record for seeding.
 */
package com.lannoren.vms.ui

import android.os.Looper
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.lannoren.vms.VmsAppRule
import com.lannoren.vms.data.api.dto.SecurityLeaveDto
import com.lannoren.vms.data.api.dto.SecurityLeaveUserRefDto
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SecurityTest {
    /**
     * JUnit makes a new test-class instance for each test method, so each test gets its own rule.
     */
    @get:Rule val app = VmsAppRule()

    /**
     * Waiting for the dashboard makes sure every later step starts from the screen that follows
     * sign-in.
     */
    private fun signInAsAdmin() {
        app.signIn("secadmin@lannoren.test", "secadmin123")
        app.waitFor("Gate Dashboard")
    }

    /**
     * The same text can match more than one node, and a single-node lookup would then fail; onLast
     * clicks the last match in the tree instead.
     */
    private fun openFromMenu(item: String) {
        app.compose.onNodeWithContentDescription("Menu").performClick()
        app.compose.onAllNodesWithText(item).onLast().performClick()
    }

    /**
     * Each poll first runs the Robolectric main looper's pending work, so the semantics tree it
     * reads is current; it passes once one node carries both the label and the number, for example
     * "Visitors today" and "3".
     */
    private fun waitForRow(label: String, count: Int) = app.compose.waitUntil(10_000) {
        shadowOf(Looper.getMainLooper()).idle()
        app.compose.onAllNodes(hasText(label) and hasText("$count")).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * The same day fills all three date arguments, and the status label is the status with its
     * first letter capitalised, for example "approved" gives "Approved".
     */
    private fun leave(id: Int, userId: Int, name: String, status: String, day: LocalDate = LocalDate.now()) = SecurityLeaveDto(
        id, day.toString(), day.toString(), day.toString(), "casual", "Casual leave", "Family function", status,
        status.replaceFirstChar { it.uppercase() }, user = SecurityLeaveUserRefDto(userId, name),
    )

    @Test
    fun presenceListsWhoIsOnCampusByTabAndSearch() {
        signInAsAdmin()
        app.waitFor("Visitors on campus")
        app.click("Visitors on campus")
        app.waitFor("Visitors (2)")
        app.waitFor("Rohan Kulkarni")
        // After the helper's two queries, the list must end up showing the second query's match,
        // which the next line waits for.
        app.searchWithALateFirstAnswer("Search name, code or mobile", "Rohan", "Sneha", firstOnly = "Rohan Kulkarni")
        app.waitFor("Sneha Gaikwad")
        app.click("Vendors (1)")
        app.waitFor("Mahesh More")
    }

    @Test
    fun insightsShowTheStoredCounts() {
        // The added visitor is a copy of the first one with a new id, a pending status, no entry
        // time and a creation time of now, so it counts as today's and as pending but not as on
        // campus.
        app.data.visitors += app.data.visitors[0].copy(id = 3, status = "pending", entryAt = null, createdAt = app.data.now())
        signInAsAdmin()
        openFromMenu("Insights")
        // The expected numbers are computed from app.data rather than written out, so they follow
        // whatever the store holds.
        waitForRow("Visitors today", app.data.visitors.size)
        waitForRow("Pending visitors", app.data.visitors.count { it.status == "pending" })
        // A visitor is on campus once they have entered and have not yet left.
        waitForRow("Visitors on campus", app.data.visitors.count { it.entryAt != null && it.exitAt == null })
    }

    @Test
    fun rosterMovesBetweenDaysAndShowsWhoIsOnLeave() {
        val tomorrow = LocalDate.now().plusDays(1)
        // Guard 2 is on leave tomorrow only, so only tomorrow's roster should list the leave.
        app.data.securityLeaves += leave(1, 2, "Ravi Kale", "approved", tomorrow)
        signInAsAdmin()
        openFromMenu("Duty Roster")
        val label = DateTimeFormatter.ofPattern("EEE, d MMM yyyy")
        app.waitFor(LocalDate.now().format(label))
        app.waitFor("Main Gate")
        // tomorrow's answer, held back until the day after is shown, doesn't overwrite it
        val release = app.holdAnswers("date=$tomorrow")
        // Two steps forward land on the day after tomorrow while tomorrow's answer is still held
        // back.
        repeat(2) { app.compose.onNodeWithContentDescription("Next day").performClick() }
        app.waitFor(tomorrow.plusDays(1).format(label))
        release()
        // Once released, the late answer for tomorrow must not put tomorrow's leave on the
        // day-after screen.
        app.compose.onNodeWithText("Casual leave").assertDoesNotExist()
        // Going back one day asks for tomorrow again, and this time the leave is listed.
        app.compose.onNodeWithContentDescription("Previous day").performClick()
        app.waitFor(tomorrow.format(label))
        app.waitFor("On leave")
        app.waitFor("Casual leave")
        app.click("Today")
        app.waitFor(LocalDate.now().format(label))
    }

    @Test
    fun guardAppliesForLeaveAndCancelsIt() {
        app.signIn("guard@lannoren.test", "guard123")
        app.waitFor("Gate Dashboard")
        openFromMenu("My Leave")
        app.waitFor("You have no leave requests.")
        // The button's text is matched in the unmerged tree, as fab() does in StudentTest.
        app.compose.onNodeWithText("Apply for leave", useUnmergedTree = true).performClick()
        app.waitFor("Casual leave")
        // Submitting the empty form must be refused with a prompt for the start date.
        app.click("Submit")
        app.waitFor("Pick a start date.")
        // Both the From and To dialogs get today's date, picked through the clickable node whose
        // text contains "Today".
        for (field in listOf("From", "To")) {
            app.click(field)
            app.compose.onNode(hasText("Today", substring = true) and hasClickAction()).performClick()
            app.click("OK")
        }
        app.type("Reason", "Family function")
        app.click("Submit")
        app.waitFor("Pending")
        // The one stored request belongs to user id 1, the signed-in guard, and starts as pending.
        assertEquals(listOf(1 to "pending"), app.data.securityLeaves.map { it.user?.id to it.status })
        app.click("Cancel")
        app.waitFor("Cancelled")
        assertEquals("cancelled", app.data.securityLeaves.single().status)
    }

    @Test
    fun adminApprovesOneAndARejectWithoutAReasonIsRefused() {
        // Two pending requests exist: Sunil Pawar is approved, and Ravi Kale is then used for a
        // reject attempt that has no reason.
        app.data.securityLeaves += listOf(leave(1, 1, "Sunil Pawar", "pending"), leave(2, 2, "Ravi Kale", "pending"))
        signInAsAdmin()
        openFromMenu("Leave Approvals")
        app.waitFor("Sunil Pawar")
        app.filterWithALateFirstAnswer("Approved", "status=approved", "Pending", row = "Sunil Pawar")
        app.click("Sunil Pawar")
        app.click("Approve")
        // The test waits on the stored status because the approval reaches app.data through the
        // server.
        app.compose.waitUntil(10_000) { app.data.securityLeaves[0].status == "approved" }
        app.waitFor("Ravi Kale")
        app.click("Ravi Kale")
        app.click("Reject")
        app.click("Confirm rejection")
        app.waitFor("Please enter a reason for rejecting this request.")
        // The refused rejection leaves Ravi Kale's request unchanged.
        assertEquals("pending", app.data.securityLeaves[1].status)
    }
}
