/*
 * Covers sign-in through the UI. The tests check the server's error for a bad password, the app's
 * own check for empty fields and a 401 on refresh sending the user back to sign in. They also
 * check a forced password change, the back stack of the bottom tabs and the forgot-password
 * request. Each test asserts on screen text and, where the outcome is stored, on the stub server's
 * data.
 */
package com.lannoren.vms.ui

import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.lannoren.vms.VmsAppRule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    @get:Rule val app = VmsAppRule()

    @Test
    fun wrongPasswordShowsTheServersMessageAndAnEmptyFieldIsRefused() {
        app.signIn("staff@lannoren.test", "wrong")
        app.waitFor("These credentials do not match our records.")
        // Empty fields must be refused with the app's own message, unlike the server's message
        // shown above.
        app.signIn("", "")
        app.waitFor("Enter your email or mobile and password.")
    }

    @Test
    fun aGuardLandsOnTheDashboardAndA401ReturnsToSignIn() {
        app.signIn("guard@lannoren.test", "guard123")
        app.waitFor("Visitors on campus")
        app.data.tokens.clear() // the server ends the session
        // The refresh sends the token that the server no longer knows, and the resulting 401 must
        // end the session and show the expiry notice.
        app.compose.onNodeWithContentDescription("Refresh").performClick()
        app.waitFor("Session expired. Please sign in again.")
        app.waitFor("Sign in")
    }

    @Test
    fun aForcedPasswordChangeLeadsOnToTheStartScreen() {
        // This account must change its password first, so sign-in stops at the change form instead
        // of the start screen.
        app.signIn("newstaff@lannoren.test", "welcome123")
        app.waitFor("Please set a new password to continue.")
        app.type("Current password", "welcome123")
        app.type("New password", "newpass123")
        app.type("Confirm new password", "newpass123")
        app.click("Update password")
        app.waitFor("My visitors")
        assertEquals("newpass123", app.data.account(10).password)
        // Device registration follows the change, so the wait polls for a token stored under
        // account 10 rather than checking once.
        app.compose.waitUntil(10_000) { app.data.deviceTokens[10].orEmpty().isNotEmpty() } // registered for push
    }

    @Test
    fun tabsPopUpToTheHomeScreenAndItsBackLeavesTheApp() {
        app.signIn("hod@lannoren.test", "hod123")
        app.waitFor("My visitors")
        app.tab("Gate Passes")
        app.waitFor("My gate passes")
        // substring = false so that only a tab whose text is exactly Approvals matches.
        app.tab("Approvals", substring = false)
        app.waitFor("Approvals")
        val activity = app.compose.activity
        // Back from a tab must return to the home tab rather than the previous tab; a second back
        // from home must finish the activity.
        app.compose.runOnUiThread { activity.onBackPressedDispatcher.onBackPressed() }
        app.waitFor("My visitors")
        app.compose.onNodeWithText("My gate passes").assertDoesNotExist()
        app.compose.runOnUiThread { activity.onBackPressedDispatcher.onBackPressed() }
        assertTrue(activity.isFinishing)
    }

    @Test
    fun forgotPasswordSendsTheRequest() {
        app.waitFor("Sign in")
        app.click("Forgot password?")
        app.type("Email or mobile number", "staff@lannoren.test")
        app.click("Send reset link")
        app.waitFor("If an account matches", substring = true)
        // The stub records each reset request's identifier, and exactly this one is expected.
        assertEquals(listOf("staff@lannoren.test"), app.data.passwordResetRequests)
    }
}
