/*
 * Drives the app's Compose UI through VmsAppRule as the coordinator, then checks the stub server's
 * stored data. One test approves visitor 3 and shows that a reason is demanded before the approval
 * goes through. The other turns off one staff account and confirms that its sign-in is then
 * refused with 403. It then resets another account's password from that account's detail screen.
 */
package com.lannoren.vms.ui

import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import com.lannoren.vms.VmsAppRule
import com.lannoren.vms.data.network.ApiResult
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CoordinatorTest {
    @get:Rule val app = VmsAppRule()

    @Test
    fun coordinatorApprovesAVisitorWithAReason() {
        app.signIn("coordinator@lannoren.test", "coord123")
        app.waitFor("Nikhil Sawant")
        app.searchWithALateFirstAnswer("Search visitors", "Pooja", "Nikhil", firstOnly = "Pooja Menon")
        // Empties the search text left by the previous step before the visitor row is tapped.
        app.type("Nikhil", "")
        app.click("Nikhil Sawant")
        app.click("Approve")
        // The first confirmation is sent without a reason, so the dialog must refuse it and show
        // the reason prompt awaited next.
        app.click("Confirm approval")
        app.waitFor("Please enter a reason for approving this visitor.")
        app.type("Reason for approving", "Host is away today")
        app.click("Confirm approval")
        // The wait polls the stub's stored record rather than the screen. Id 3 is the record of
        // the visitor approved here.
        app.compose.waitUntil(10_000) { app.data.visitors.first { it.id == 3 }.status == "approved" }
        app.waitFor("Pooja Menon")
        assertEquals("Host is away today", app.data.visitors.first { it.id == 3 }.approvalReason)
    }

    @Test
    fun coordinatorDeactivatesOneStaffAccountAndResetsAnothersPassword() {
        app.signIn("coordinator@lannoren.test", "coord123")
        app.waitFor("Visitor approvals")
        app.compose.onNodeWithContentDescription("Menu").performClick()
        app.click("Institute Staff")
        app.waitFor("Priya Shah")
        app.searchWithALateFirstAnswer("Search name, email, phone", "Vikram", "Priya", firstOnly = "Vikram Rao")
        app.type("Priya", "")
        app.click("Priya Shah")
        app.waitFor("staff@lannoren.test")
        // The account's active switch is taken to be the only toggleable node on the detail
        // screen; onNode fails if more than one node matches.
        app.compose.onNode(isToggleable()).performClick()
        app.compose.waitUntil(10_000) { !app.data.account(5).isActive }
        val signIn = runBlocking { app.backend.container.authRepository.login("staff@lannoren.test", "staff123", "test") }
        assertEquals(403, (signIn as ApiResult.Error).code)

        app.compose.onNodeWithContentDescription("Back").performClick()
        app.click("Vikram Rao")
        app.waitFor("hod@lannoren.test")
        app.type("New password", "fresh-pass-1")
        app.type("Confirm password", "fresh-pass-1")
        app.click("Reset password")
        app.waitFor("The password was reset.")
        assertEquals("fresh-pass-1", app.data.account(6).password)
        assertFalse(app.data.account(6).mustChangePassword)
    }
}
