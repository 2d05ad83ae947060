/*
 * UI tests for staff: a host deciding on visitors, a staff member's gate passes and campus visit
 * requests, and an approver's combined list. Most steps drive the signed-in app, but callAs plays
 * a second user by sending HTTP requests straight to the stub server with a token issued for
 * another account, so approvals and seeded requests arrive from outside the app's session. The
 * tests that show a QR code grant location permissions and set a GPS fix through Robolectric
 * shadows before signing in. pickTime fills the date and time dialogs that the request forms use.
 */
package com.lannoren.vms.ui

import android.Manifest
import android.app.Application
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.lannoren.vms.VmsAppRule
import com.lannoren.vms.data.api.dto.ApproveVisitorRequest
import com.lannoren.vms.data.api.dto.CreateGatePassRequest
import com.lannoren.vms.data.api.dto.CreateInstituteVisitRequest
import com.lannoren.vms.data.network.VmsJson
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.encodeToString
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StaffTest {
    @get:Rule val app = VmsAppRule()

    /** Picks today in the date dialog of the field [label], then the hour [hour] (or the offered one) in its time dialog. */
    private fun pickTime(label: String, hour: Int? = null) {
        app.click(label)
        app.compose.onNodeWithText("Today", substring = true).performClick()
        // The first "Select time" click confirms the date and opens the time dialog; the second
        // click below confirms the time.
        app.click("Select time")
        // The hour is tapped on the clock face by its "N o'clock" description; with no hour given,
        // the offered time is kept.
        hour?.let { app.compose.onAllNodesWithContentDescription("$it o'clock").onFirst().performClick() }
        app.click("Select time")
    }

    /** The other side of a request, as [email] on another device: a call to stubs/server outside the app's session. */
    private inline fun <reified T> callAs(email: String, method: String, path: String, body: T): String {
        // The request goes to the stub server's base URL, bypassing the app's own client and
        // session.
        val c = URL("${app.backend.server.baseUrl}/api/v1/$path").openConnection() as HttpURLConnection
        c.requestMethod = method
        // The token is issued for the first account with that email; an email that matches no
        // account throws NoSuchElementException.
        c.setRequestProperty("Authorization", "Bearer " + app.data.issueToken(app.data.accounts.first { it.email == email }))
        // Only POST sends a body, encoded with the app's VmsJson; GET calls pass an empty string
        // that is never written, and a POST with "" sends the JSON string "".
        if (method == "POST") {
            c.doOutput = true
            c.outputStream.use { it.write(VmsJson.encodeToString(body).toByteArray()) }
        }
        // HttpURLConnection throws on an error status when the response is read, so a refused call
        // fails the test here.
        return c.inputStream.bufferedReader().readText()
    }

    @Test
    fun hostApprovesAPendingVisitorButARejectedOneOnlyWithAReason() {
        app.signIn("staff@lannoren.test", "staff123")
        app.waitFor("Rohan Gupta")
        // The filter helper is given the chip to pick, the query it sends, the chip to come back
        // to and the row to expect.
        app.filterWithALateFirstAnswer("Rejected", "status=rejected", "Pending", row = "Rohan Gupta")
        app.click("Rejected")
        app.tab("Amit Verma")
        app.waitFor("Approve")
        app.click("Approve")
        // Approving a visitor who was already rejected needs a reason, so confirming with an empty
        // reason must be refused.
        app.click("Confirm approval")
        app.waitFor("Please enter a reason for approving this visitor.")
        app.compose.onNodeWithContentDescription("Back").performClick()
        app.click("Pending")
        app.tab("Rohan Gupta")
        app.waitFor("Approve")
        // A pending visitor is approved with no confirmation step, and the app returns to the
        // visitor list.
        app.click("Approve")
        app.waitFor("Search visitors")
        // Only Rohan Gupta changes; Amit Verma's refused approval leaves him rejected.
        assertEquals(listOf("approved", "rejected"), listOf("Rohan Gupta", "Amit Verma").map { n -> app.data.visitors.first { it.fullName == n }.status })
    }

    @Test
    fun aRequestedGatePassOnceApprovedShowsItsQrCodeAtTheHoldersLocation() {
        val context = ApplicationProvider.getApplicationContext<Application>()
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // The simulated fix is timestamped now and has an accuracy of 8 m, and it is set before
        // sign-in so the pass screen finds a location.
        shadowOf(context.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(
            Location(LocationManager.GPS_PROVIDER).apply { latitude = 18.52; longitude = 73.85; accuracy = 8f; time = System.currentTimeMillis() })
        app.signIn("staff@lannoren.test", "staff123")
        app.tab("Gate Passes")
        app.waitFor("No gate passes yet")
        app.compose.onNodeWithContentDescription("New gate pass").performClick()
        app.waitFor("Early exit")
        app.click("Early exit")
        app.click("Personal")
        app.type("Reason", "Bank visit")
        app.type("Destination", "Town branch")
        // No hour is given, so the offered departure hour is kept.
        pickTime("Expected departure")
        app.click("Submit")
        app.waitFor("Gate pass submitted")
        // Pass 1 is the one just submitted, the only pass in the store, and it is approved by the
        // HOD account through the server rather than through the UI.
        callAs("hod@lannoren.test", "POST", "approvals/gate-passes/1/approve", "")
        app.click("Done")
        app.tab("Early exit")
        // Each poll runs the main looper first, so the QR code can appear once the location and
        // the pass have loaded.
        app.compose.waitUntil(10_000) {
            shadowOf(Looper.getMainLooper()).idle()
            app.compose.onAllNodes(hasContentDescription("Gate pass QR code")).fetchSemanticsNodes().isNotEmpty()
        }
    }

    @Test
    fun aPendingGatePassIsSentAgainThenWithdrawn() {
        app.signIn("staff@lannoren.test", "staff123")
        app.waitFor("Gate Passes")
        // The pass is created through the app's own repository with the signed-in session, so it
        // belongs to the staff member without going through the form.
        runBlocking { app.backend.container.employeeGatePassRepository.create(CreateGatePassRequest("late_in", "official", "Exam duty", expectedReturn = "2030-01-01T10:00:00")) }
        app.tab("Gate Passes")
        app.tab("Late entry")
        // The stored expected return "2030-01-01T10:00:00" is shown as "1 Jan 2030, 10:00 AM".
        app.waitFor("Expected arrival: 1 Jan 2030, 10:00 AM")
        app.click("Resend request")
        app.waitFor("Approval request sent again to 2 approver(s).")
        app.type("Reason for withdrawing (optional)", "Exam moved")
        app.click("Withdraw")
        app.waitFor("Gate pass withdrawn.")
        assertEquals("withdrawn", app.data.gatePasses.single().status)
        // The withdrawal reason is stored apart from the pass, keyed by the pass's id.
        assertEquals("Exam moved", app.data.gatePassWithdrawalReasons[app.data.gatePasses.single().id])
    }

    @Test
    fun aCampusVisitRequestReachesItsApprover() {
        app.signIn("staff@lannoren.test", "staff123")
        app.tab("Gate Passes")
        app.compose.onNodeWithContentDescription("New gate pass").performClick()
        app.tab("Visit another campus")
        app.waitFor("Official work")
        app.click("Official work")
        app.click("Lannoren School of Management")
        app.type("Purpose", "Exam duty")
        // The leave and return times get different hours, 1 and 2 o'clock.
        pickTime("Leave time", hour = 1)
        pickTime("Return time", hour = 2)
        app.click("Submit request")
        app.waitFor("Request submitted")
        // The HOD's list of pending visits, read as raw JSON, must contain the purpose typed in
        // the form.
        assertTrue(callAs("hod@lannoren.test", "GET", "approvals/institute-visits?status=pending", "").contains("\"purpose\":\"Exam duty\""))
    }

    @Test
    fun anApproverDecidesPassesAndVisitsInOneList() {
        // One gate pass and one campus visit are created as the staff member before the HOD signs
        // in, so both wait in the HOD's list.
        callAs("staff@lannoren.test", "POST", "gate-passes", CreateGatePassRequest("early_exit", "personal", "Bank", "Town", "2030-01-01T10:00:00"))
        callAs("staff@lannoren.test", "POST", "institute-visits", CreateInstituteVisitRequest("official", "Exam duty", "2030-01-01", "10:00", "12:00", 2))
        app.signIn("hod@lannoren.test", "hod123")
        app.tab("Approvals")
        // The codes are matched as substrings because they appear inside longer row text.
        app.waitFor("GP-0001", substring = true)
        app.filterWithALateFirstAnswer("Approved", "status=approved", "Pending", row = "GP-0001")
        app.tab("GP-0001", substring = true)
        app.click("Approve")
        app.tab("CV-0001", substring = true)
        app.click("Reject")
        app.type("Reason for rejecting", "Exams that day")
        app.click("Confirm rejection")
        // Both requests are decided, so the pending list ends up empty.
        app.waitFor("Nothing to approve.")
        assertEquals("approved", app.data.gatePasses.single().status)
        assertEquals("Exams that day", app.data.instituteVisits.single().rejectionReason)
    }
}
