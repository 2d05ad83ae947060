/*
 * Runs the assistant's dashboard and visitor registration through VmsAppRule. The first test edits
 * the stub's visitor list directly and refreshes, checking that the on-campus tile count follows.
 * The second walks the registration wizard, triggering each validation message before entering
 * valid data. It then checks the stored visitor, its host, its companion and its uploaded photo.
 */
package com.lannoren.vms.ui

import android.os.Looper
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.lannoren.vms.VmsAppRule
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GuardTest {
    @get:Rule val app = VmsAppRule()

    /**
     * Polls until one node carries both the tile's label and its count. Idling the main
     * Robolectric looper on each poll runs queued main-thread work before the nodes are read.
     */
    private fun waitForTile(label: String, count: String) = app.compose.waitUntil(10_000) {
        shadowOf(Looper.getMainLooper()).idle()
        app.compose.onAllNodes(hasText(label) and hasText(count)).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun dashboardCountsFollowTheStoredVisitors() {
        app.signIn("assistant@lannoren.test", "assist123")
        app.waitFor("Rohan Kulkarni")
        waitForTile("Visitors on campus", "2")
        // Setting exitAt to the stub's current time marks the first stored visitor as having left.
        // After a refresh, the count therefore drops from 2 to 1 and Rohan Kulkarni leaves the
        // list.
        app.data.visitors[0] = app.data.visitors[0].copy(exitAt = app.data.now())
        app.compose.onNodeWithContentDescription("Refresh").performClick()
        waitForTile("Visitors on campus", "1")
        app.compose.onNodeWithText("Rohan Kulkarni").assertDoesNotExist()
    }

    @Test
    fun registeringAVisitorWithPhotoAndCompanionStoresThemPendingTheHost() {
        app.signIn("assistant@lannoren.test", "assist123")
        app.waitFor("Register visitor")
        app.click("Register visitor")
        app.waitFor("Full name")
        app.click("Next")
        app.waitFor("Enter the visitor's full name.")
        app.type("Full name", "Kiran Shinde")
        // Five digits are too few, so Next must show the mobile error before the full ten-digit
        // number is typed.
        app.type("Mobile", "98765")
        app.click("Next")
        app.waitFor("Enter a valid 10-digit mobile number.")
        app.type("Mobile", "9876543210")
        app.type("Taluka", "Haveli")
        app.click("Take visitor's photo")
        app.takePhoto()
        app.waitFor("Retake visitor's photo")
        app.click("Next")
        app.click("Meeting")
        app.waitFor("Priya Shah")
        app.click("Priya Shah")
        app.click("Next")
        app.type("Companion's name", "Asha Shinde")
        app.click("Add")
        app.click("Next")
        app.click("Register visitor")
        app.waitFor("Visitor registered. Waiting for Priya Shah's approval.")
        val v = app.data.visitors.last()
        // Host id 5 is Priya Shah, chosen in the Meeting step; the visitor stays pending until
        // that host approves.
        assertEquals(listOf("Kiran Shinde", "pending", 5, listOf("Asha Shinde")), listOf(v.fullName, v.status, v.host?.id, v.additionalPersons))
        // The stub holds exactly one uploaded photo, and the visitor's photo URL must end with
        // that photo's key.
        assertEquals(app.data.photos.keys.single(), v.photoUrl?.substringAfterLast('/'))
    }
}
