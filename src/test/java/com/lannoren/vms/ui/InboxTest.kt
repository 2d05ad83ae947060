/*
 * Tests the grievance and student leave inboxes end to end. A record is seeded straight into the
 * stub's data, and a staff member acts on it through the UI. The stored status and history are
 * then checked. Finally the app signs out and signs in as the student, who must see the outcome.
 * The rector forwards and resolves a hosteller's grievance, and the HOD's reject without a reason
 * is refused before the leave is approved.
 */
package com.lannoren.vms.ui

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.lannoren.vms.VmsAppRule
import com.lannoren.vms.data.api.dto.GrievanceDto
import com.lannoren.vms.data.api.dto.StudentLeaveDto
import com.lannoren.vms.data.api.dto.StudentLeaveStudentDto
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InboxTest {
    @get:Rule val app = VmsAppRule()

    /** Signs out through the drawer and signs in the student [prn], whose profile is confirmed. */
    private fun switchToStudent(prn: String) {
        app.compose.onNodeWithContentDescription("Menu").performClick()
        app.click("Sign Out")
        // Seeded students start unconfirmed, as DataLayerTest shows for PRN1001, so the flag is
        // set on the stub account before the sign-in reads it.
        app.data.accounts.first { it.prn == prn }.hasConfirmedProfile = true
        app.signIn(prn, "student123", student = true)
    }

    @Test
    fun aHostellersGrievanceIsForwardedAndResolvedByTheRectorAndTheStudentSeesIt() {
        app.data.grievances += GrievanceDto(1, "GRV-0001", "Fan not working", "The fan in room 12 does not turn.", category = "Electrical",
            mainCategory = "Rooms and maintenance", hostel = "North Hostel", status = "pending", statusLabel = "With the rector", reporter = "Aarav Jadhav")
        // Links grievance 1 to reporter id 101 in the stub, which the student's Grievances tab
        // relies on at the end of the test.
        app.data.grievanceReporters[1] = 101
        app.signIn("rector@lannoren.test", "rector123")
        app.tab("Grievances")
        app.waitFor("Fan not working")
        app.filterWithALateFirstAnswer("Resolved", "status=resolved", "All", row = "Fan not working")
        app.click("Fan not working")
        app.waitFor("Forwards to Suresh Gaikwad, who will be emailed.")
        app.type("Note for the category owners", "Please send an electrician.")
        app.click("Forward to category owners")
        app.waitFor("Forwarded to Suresh Gaikwad.")
        // Matching on the button role as well as the text keeps out the Resolved status filter
        // used above. The button is scrolled into view before it is clicked.
        app.compose.onNode(hasText("Resolved") and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button)).performScrollTo().performClick()
        app.waitFor("Moved to Resolved.")
        assertEquals("resolved", app.data.grievances.single().status)
        // The history is compared in order: first the forward, then the status change.
        assertEquals(listOf("forwarded", "status_changed"), app.data.grievanceHistory.getValue(1).map { it.action })
        // Leaves the detail screen so that the Menu button used by switchToStudent is on screen.
        app.compose.runOnUiThread { app.compose.activity.onBackPressedDispatcher.onBackPressed() }
        switchToStudent("PRN1001")
        app.tab("Grievances")
        app.waitFor("Resolved")
    }

    @Test
    fun anHodRefusesARejectWithoutReasonThenApprovesALeaveTheStudentSeesApproved() {
        // Student 102 with PRN1002 is Isha Deshmukh, the student who is signed in at the end to
        // see the approval.
        app.data.studentLeaves += StudentLeaveDto(1, "LV-0001", "medical", "Medical Leave", "2030-01-10", "2030-01-11", "2 days", days = 2,
            status = "pending", statusLabel = "Pending", pendingStageLabel = "With the HOD", student = StudentLeaveStudentDto(102, "Isha Deshmukh", "PRN1002"))
        app.signIn("hod@lannoren.test", "hod123")
        app.tab("Students")
        app.waitFor("Isha Deshmukh")
        app.click("Isha Deshmukh")
        app.click("Reject")
        // Confirming a rejection with no reason must be refused with the message below. The leave
        // stays pending, so it can still be approved.
        app.click("Confirm rejection")
        app.waitFor("Please give a reason — the student sees it.")
        app.click("Cancel")
        app.click("Approve")
        app.waitFor("Leave approved for Isha Deshmukh.")
        // The stored approver is the HOD's name, Vikram Rao, the same name DataLayerTest reads
        // after the HOD signs in.
        assertEquals("approved" to "Vikram Rao", app.data.studentLeaves.single().let { it.status to it.approverName })
        switchToStudent("PRN1002")
        app.tab("Leaves")
        app.waitFor("Approved")
    }
}
