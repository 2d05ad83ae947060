/*
 * Tests the guard's scanning flow against the stub server, answering the scanner and camera
 * intents by hand through Robolectric's activity shadow. Before each test, one approved employee
 * gate pass, GP-0001 for user 5, is added. The tests use the seeded visitor Farah Khan. They cover
 * a visitor who is photographed, checked in and then checked out; unknown and typed codes; and a
 * pass revoked from the log whose next scan is refused. Several steps edit the stub's visitor
 * records mid-test to set entry times or codes.
 */
package com.lannoren.vms.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import com.google.zxing.client.android.Intents
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import com.lannoren.vms.VmsAppRule
import com.lannoren.vms.data.api.dto.EmployeeGatePassDto
import com.lannoren.vms.data.api.dto.GatePassUserRefDto
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ScanTest {
    @get:Rule val app = VmsAppRule()

    /**
     * Runs inside the rule for each test, so the stub's data already exists; the pass's expected
     * return is the stub's current time.
     */
    @Before
    fun seed() {
        app.data.gatePasses += EmployeeGatePassDto(1, "GP-0001", "exit_general", "General exit", "personal", "Personal",
            status = "approved", statusLabel = "Approved", expectedReturn = app.data.now(), user = GatePassUserRefDto(5, "Priya Shah"))
    }

    /** The staff's seeded visitor: approved in advance, with no photo yet. */
    private fun farah() = app.data.visitors.single { it.fullName == "Farah Khan" }

    /** Plays the scanner or camera app: answers the intent that [button] launched. */
    private fun answer(button: String, result: Intent) {
        app.click(button)
        // The button's launch is only recorded. nextStartedActivityForResult takes that request,
        // and receiveResult hands back RESULT_OK with result, as the other app would on finishing.
        val shadow = shadowOf(app.compose.activity)
        shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK, result)
    }

    /**
     * The scanned text goes in zxing's Intents.Scan.RESULT extra.
     */
    private fun scan(payload: String) = answer("Scan QR code", Intent().putExtra(Intents.Scan.RESULT, payload))

    /** Opens the scanner from the dashboard's or the bottom bar's Scan. */
    private fun openScanner() {
        app.waitFor("Scan")
        // Several nodes can read Scan, so all matches are fetched and the first is clicked;
        // onNodeWithText would fail on more than one match.
        app.compose.onAllNodesWithText("Scan").onFirst().performClick()
        app.waitFor("Scan QR code")
    }

    @Test
    fun approvedVisitorIsPhotographedAllowedInAndAConfirmedSecondScanChecksOut() {
        app.signIn("guard@lannoren.test", "guard123")
        openScanner()
        // A visitor's QR payload is its visitor code prefixed with V:.
        scan("V:${farah().visitorCode}")
        // The camera answer is an 8x8 bitmap in the data extra, the thumbnail form of a camera
        // capture result.
        answer("Take photo", Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)))
        app.waitFor("Allow entry")
        app.click("Allow entry")
        app.waitFor("Farah Khan checked in.")
        assertEquals("checked_in", farah().status)
        assertEquals(app.data.photos.keys.single(), farah().photoUrl?.substringAfterLast('/'))
        app.click("Scan next")
        app.data.visitors.replaceAll { if (it.id == farah().id) it.copy(entryAt = app.data.now()) else it } // just checked in, however slow the run
        scan("V:${farah().visitorCode}")
        // a rapid re-scan leaves the scanner for the dashboard; back later, the second scan asks to confirm
        app.waitFor("Visitors inside now")
        openScanner()
        // An entry time long past takes the next scan out of the rapid re-scan case, so it asks
        // for confirmation before checking out.
        app.data.visitors.replaceAll { if (it.id == farah().id) it.copy(entryAt = "2020-01-01T10:00:00") else it }
        scan("V:${farah().visitorCode}")
        app.waitFor("already marked IN", substring = true)
        app.click("Confirm")
        app.waitFor("Farah Khan checked out.")
        assertEquals("checked_out", farah().status)
    }

    @Test
    fun unknownCodesAreRefusedAndATypedPassCodeIsProcessed() {
        app.signIn("guard@lannoren.test", "guard123")
        openScanner()
        // NOPE carries the visitor prefix but matches no stored code, so the no-match message must
        // be shown.
        scan("V:NOPE")
        app.waitFor("Invalid QR code: no pass matches it.")
        app.click("Scan next")
        app.click("Enter code manually")
        app.type("Visitor or pass code", "GP-0001")
        app.click("Look up")
        app.waitFor("Confirm checkout")
        app.click("Confirm checkout")
        app.waitFor("Exit recorded.")
        // Confirming checkout of the approved pass must store its status as out.
        assertEquals("out", app.data.gatePasses[0].status)
    }

    @Test
    fun aPassRevokedFromTheLogIsRefusedAtTheNextScan() {
        app.signIn("secadmin@lannoren.test", "secadmin123")
        app.waitFor("Log")
        app.click("Log")
        app.waitFor("Farah Khan")
        app.searchWithALateFirstAnswer("Search visitors", "Rohan", "Farah", firstOnly = "Rohan Kulkarni")
        app.click("Farah Khan")
        // a refused revoke shows its reason on the open dialog
        val code = farah().visitorCode
        // Renaming the stored code makes the revoke find no pass; the code is restored before the
        // second attempt, which must then succeed.
        app.data.visitors.replaceAll { if (it.visitorCode == code) it.copy(visitorCode = "VIS-GONE") else it }
        app.click("Revoke pass")
        app.compose.waitUntil(10_000) { app.compose.onAllNodes(hasText("No pass matches this code.") and hasAnyAncestor(isDialog())).fetchSemanticsNodes().isNotEmpty() }
        app.data.visitors.replaceAll { if (it.visitorCode == "VIS-GONE") it.copy(visitorCode = code) else it }
        app.click("Revoke pass")
        app.waitFor("Pass revoked.")
        openScanner()
        scan("V:${farah().visitorCode}")
        app.waitFor("This pass is revoked.")
        assertEquals("revoked", farah().status)
    }
}
