/*
 * Walks one staff session through the profile: the help page, a new photo, a name change and sign
 * out. After each step it checks the stub's stored account 5. The help text must render without
 * raw HTML tags, and the new name must appear in two places. After sign out, no device token may
 * remain for the account.
 */
package com.lannoren.vms.ui

import android.os.Looper
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import com.lannoren.vms.VmsAppRule
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    @get:Rule val app = VmsAppRule()

    /**
     * Taps a node found by its content description, for icon buttons that carry no text.
     */
    private fun tap(description: String) = app.compose.onNodeWithContentDescription(description).performClick()

    @Test
    fun helpThenNewPhotoAndNameShowOnProfileAndDrawerThenSignOutDropsTheDevice() {
        app.signIn("staff@lannoren.test", "staff123")
        app.waitFor("My visitors")
        tap("Menu")
        app.click("Help")
        app.waitFor("call the security office on extension 100.", substring = true)
        // No node's text may contain a <p> tag, so the help HTML must be rendered rather than
        // shown as markup.
        app.compose.onAllNodes(hasText("<p>", substring = true)).assertCountEquals(0)
        tap("Back")

        tap("Account")
        app.click("Add photo")
        app.takePhoto()
        app.waitFor("Photo updated.")
        app.waitFor("Change photo")
        assertEquals(app.data.photos.keys.single(), app.data.account(5).photoUrl?.substringAfterLast('/'))

        app.click("Edit profile")
        app.waitFor("staff@lannoren.test")
        app.type("Name", "Priya S. Shah")
        app.click("Save")
        app.compose.waitUntil(10_000) { app.data.account(5).name == "Priya S. Shah" }
        app.waitFor("Change password")
        app.compose.waitUntil(10_000) { // the profile's header beside the drawer's
            shadowOf(Looper.getMainLooper()).idle()
            // Idling the main looper on each poll runs pending recomposition before the nodes are
            // counted.
            app.compose.onAllNodes(hasText("Priya S. Shah")).fetchSemanticsNodes().size == 2
        }

        app.click("Sign out")
        // The second Sign out is the one inside the confirmation dialog; the ancestor match keeps
        // the profile's own button out.
        app.compose.onNode(hasText("Sign out") and hasAnyAncestor(isDialog())).performClick()
        app.waitFor("Sign in")
        assertEquals(emptySet<String>(), app.data.deviceTokens[5]) // registered at sign-in, dropped at sign-out
    }
}
