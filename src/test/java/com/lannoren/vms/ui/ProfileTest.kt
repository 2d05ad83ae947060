package com.lannoren.vms.ui

import android.os.Looper
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import com.lannoren.vms.VmsAppRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    @get:Rule val app = VmsAppRule()

    private fun tap(description: String) = app.compose.onNodeWithContentDescription(description).performClick()

    @Test
    fun helpShowsTheServersTextAndAnEditedNameShowsOnProfileAndDrawer() {
        app.signIn("coordinator@lannoren.test", "coord123")
        app.waitFor("Visitor approvals")
        tap("Menu")
        app.click("Help")
        app.waitFor("call the security office on extension 100.", substring = true)
        app.compose.onAllNodes(hasText("<p>", substring = true)).assertCountEquals(0)
        tap("Back")

        tap("Account")
        app.click("Edit profile")
        app.waitFor("coordinator@lannoren.test")
        app.type("Name", "Kavita N. Nair")
        app.click("Save")
        app.compose.waitUntil(10_000) { app.data.account(7).name == "Kavita N. Nair" }
        app.waitFor("Change password")
        app.compose.waitUntil(10_000) { // the profile's header beside the drawer's
            shadowOf(Looper.getMainLooper()).idle()
            app.compose.onAllNodes(hasText("Kavita N. Nair")).fetchSemanticsNodes().size == 2
        }
        tap("Back")
        tap("Menu")
        app.compose.onAllNodes(hasText("Kavita N. Nair")).assertCountEquals(1)
    }
}
