package com.lannoren.vms.ui

import android.app.Activity
import android.content.Intent
import com.google.zxing.client.android.Intents
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import com.lannoren.vms.VmsAppRule
import com.lannoren.vms.data.api.dto.EmployeeGatePassDto
import com.lannoren.vms.data.api.dto.GatePassUserRefDto
import com.lannoren.vms.data.api.dto.VisitorDto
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

    @Before
    fun seed() {
        app.data.visitors += VisitorDto(3, "VIS-0003", "Asha Verma", status = "approved", statusLabel = "Approved",
            photoUrl = "photo", createdAt = app.data.now())
        app.data.gatePasses += EmployeeGatePassDto(1, "GP-0001", "exit_general", "General exit", "personal", "Personal",
            status = "approved", statusLabel = "Approved", expectedReturn = app.data.now(), user = GatePassUserRefDto(5, "Priya Shah"))
    }

    /** Plays the scanner app: answers the intent the Scan button launched with [payload]. */
    private fun scan(payload: String) {
        app.click("Scan QR code")
        val shadow = shadowOf(app.compose.activity)
        shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().putExtra(Intents.Scan.RESULT, payload))
    }

    /** Opens the scanner from the dashboard's or the bottom bar's Scan. */
    private fun openScanner() {
        app.waitFor("Scan")
        app.compose.onAllNodesWithText("Scan").onFirst().performClick()
        app.waitFor("Scan QR code")
    }

    @Test
    fun approvedVisitorChecksInAndAConfirmedSecondScanChecksOut() {
        app.signIn("guard@lannoren.test", "guard123")
        openScanner()
        scan("V:VIS-0003")
        app.waitFor("Asha Verma checked in.")
        assertEquals("checked_in", app.data.visitors[2].status)
        app.click("Scan next")
        scan("V:VIS-0003")
        // a rapid re-scan leaves the scanner for the dashboard; back later, the second scan asks to confirm
        app.waitFor("Visitors inside now")
        openScanner()
        app.data.visitors[2] = app.data.visitors[2].copy(entryAt = "2020-01-01T10:00:00")
        scan("V:VIS-0003")
        app.waitFor("already marked IN", substring = true)
        app.click("Confirm")
        app.waitFor("Asha Verma checked out.")
        assertEquals("checked_out", app.data.visitors[2].status)
    }

    @Test
    fun unknownCodesAreRefusedAndATypedPassCodeIsProcessed() {
        app.signIn("guard@lannoren.test", "guard123")
        openScanner()
        scan("V:NOPE")
        app.waitFor("Invalid QR code: no pass matches it.")
        app.click("Scan next")
        app.click("Enter code manually")
        app.type("Visitor or pass code", "GP-0001")
        app.click("Look up")
        app.waitFor("Confirm checkout")
        app.click("Confirm checkout")
        app.waitFor("Exit recorded.")
        assertEquals("out", app.data.gatePasses[0].status)
    }

    @Test
    fun aPassRevokedFromTheLogIsRefusedAtTheNextScan() {
        app.signIn("secadmin@lannoren.test", "secadmin123")
        app.waitFor("Log")
        app.click("Log")
        app.waitFor("Asha Verma")
        app.click("Asha Verma")
        app.click("Revoke pass")
        app.waitFor("Pass revoked.")
        openScanner()
        scan("V:VIS-0003")
        app.waitFor("This pass is revoked.")
        assertEquals("revoked", app.data.visitors[2].status)
    }
}
