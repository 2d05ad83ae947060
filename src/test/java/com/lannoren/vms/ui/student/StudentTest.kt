/*
 * UI tests for the student side: confirming the profile, emergency info, password change,
 * sign-out, gate passes, leave applications, grievances and which sections a student sees. The
 * signIn helper marks the student's account as confirmed, and by default fills in emergency info,
 * directly in app.data before signing in, so the other tests skip those gates. The first two tests
 * skip the helper, or its emergency info, to exercise those gates through the UI. The other
 * helpers click an extended FAB, scroll a form field into view before clicking it, and pick
 * today's date or date and time.
 */
package com.lannoren.vms.ui.student

import android.Manifest
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.lannoren.vms.VmsAppRule
import com.lannoren.vms.data.api.dto.StudentGatePassDto
import com.lannoren.vms.data.api.dto.StudentGatePassStudentRefDto
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StudentTest {
    @get:Rule val app = VmsAppRule()

    /** Signs in a student whose profile is confirmed and, unless [emergencyInfo] is false, whose emergency info is filled in. */
    private fun signIn(prn: String = "PRN1001", emergencyInfo: Boolean = true) {
        // The account is the first one with that PRN, and it throws if none matches.
        app.data.accounts.first { it.prn == prn }.apply {
            hasConfirmedProfile = true
            if (emergencyInfo) { bloodGroup = "O+"; emergencyContactName = "Asha"; emergencyContactRelationship = "Mother"; emergencyContactPhone = "9000000009"; residenceAddress = "Pune" }
        }
        app.signIn(prn, "student123", student = true)
    }

    /** An extended FAB's label is found in the unmerged tree only. */
    private fun fab(text: String) {
        // The wait reads the merged tree, where the label shows once it is on screen; only then is
        // the unmerged node clicked.
        app.waitFor(text)
        app.compose.onNodeWithText(text, useUnmergedTree = true).performClick()
    }

    /**
     * Scrolling first makes form fields below the visible area clickable.
     */
    private fun scrollClick(text: String) = app.compose.onNodeWithText(text).performScrollTo().performClick()

    /** Picks today in the date field labelled [label], then [confirm] (and, for a date and time, the time dialog's). */
    private fun pickToday(label: String, confirm: String = "Select time") {
        // With the default confirm, the first click closes the date dialog and the second closes
        // the time dialog; passing "OK" confirms a date-only dialog with one click.
        scrollClick(label)
        app.compose.onNode(hasText("Today", substring = true) and hasClickAction()).performClick()
        app.click(confirm)
        if (confirm == "Select time") app.click(confirm)
    }

    @Test
    fun confirmingTheProfileOpensThePasses() {
        // The plain sign-in leaves the profile unconfirmed, so the app opens the confirmation
        // screen first.
        app.signIn("PRN1001", "student123", student = true)
        app.waitFor("Confirm your profile")
        app.waitFor("Aarav Jadhav")
        app.click("Add photo")
        app.takePhoto()
        app.waitFor("Photo updated.")
        app.click("Confirm and continue")
        app.waitFor("My gate passes")
        // Account 101 is the PRN1001 student, Aarav Jadhav.
        with(app.data.account(101)) { assertTrue(hasConfirmedProfile); assertTrue(photoUrl != null) }
    }

    @Test
    fun emergencyInfoIsAskedForBeforeApplyingAndSaved() {
        // Without emergency info, the app asks for it before a pass can be applied for.
        signIn(emergencyInfo = false)
        app.waitFor("Fill in emergency info")
        app.click("Fill in emergency info")
        app.waitFor("O+")
        app.click("O+")
        app.type("Emergency contact name", "Asha Jadhav")
        app.type("Relationship", "Mother")
        app.type("Emergency contact number", "9876543210")
        app.type("Residence address", "12 MG Road, Pune")
        scrollClick("Save")
        // After saving, the student lands on the passes screen with its new-pass button.
        app.waitFor("New gate pass")
        with(app.data.account(101)) {
            assertEquals(listOf("O+", "Asha Jadhav", "9876543210", "12 MG Road, Pune"), listOf(bloodGroup, emergencyContactName, emergencyContactPhone, residenceAddress))
        }
    }

    @Test
    fun aPasswordChangeWorksAndAWrongCurrentPasswordIsRefused() {
        signIn()
        app.waitFor("Profile")
        app.click("Profile")
        app.waitFor("Change password")
        scrollClick("Change password")
        app.waitFor("Update password")
        app.type("Current password", "wrong")
        // "newpass123" has 10 characters, which passes the 8-character minimum in the stub
        // server's changePassword, so only the wrong current password can cause the refusal.
        app.type("New password", "newpass123")
        app.type("Confirm new password", "newpass123")
        app.click("Update password")
        app.waitFor("The current password is incorrect.")
        // The form keeps the new password fields, so only the current password is typed again.
        app.type("Current password", "student123")
        app.click("Update password")
        app.waitFor("Emergency info")
        assertEquals("newpass123", app.data.account(101).password)
    }

    @Test
    fun theProfileShowsTheStudentAndSignsOut() {
        signIn()
        app.waitFor("Profile")
        app.click("Profile")
        app.waitFor("North Hostel")
        scrollClick("Sign out")
        // The profile has its own Sign out button, so the dialog's confirm button is the one
        // picked by its dialog ancestor.
        app.compose.onNode(hasText("Sign out") and hasAnyAncestor(isDialog())).performClick()
        app.waitFor("Sign in")
        // The stub server's logout removes the session's token, leaving no token in the store.
        assertTrue(app.data.tokens.isEmpty())
    }

    @Test
    fun aGatePassApplicationShowsPendingAndCanBeWithdrawn() {
        signIn()
        fab("New gate pass")
        app.waitFor("Early exit")
        app.click("Early exit")
        app.click("Medical")
        app.type("Reason details", "Dentist appointment")
        app.type("Destination", "City clinic")
        // The default confirm picks today's date and then the offered time.
        pickToday("Expected departure (OUT) time")
        scrollClick("Submit")
        app.waitFor("Gate pass submitted")
        app.click("Done")
        app.waitFor("Pending")
        // The pass row is opened by its category label.
        app.click("Early exit")
        app.type("Reason for withdrawing (optional)", "Appointment cancelled")
        app.click("Withdraw")
        app.waitFor("Withdrawn")
        assertEquals("withdrawn", app.data.studentGatePasses.single().status)
        assertEquals("Appointment cancelled", app.data.studentGatePasses.single().withdrawalReason)
    }

    @Test
    fun anApprovedPassShowsItsQrCodeWithTheDevicesLocation() {
        // The seeded pass is already approved and requires a location, so opening it should show
        // the QR code once a location is found.
        app.data.studentGatePasses += StudentGatePassDto(
            id = 1, passCode = "SGP-0001", passCategory = "early_exit", passCategoryLabel = "Early exit", reasonType = "medical",
            reasonTypeLabel = "Medical", status = "approved", statusLabel = "Approved", locationRequired = true,
            student = StudentGatePassStudentRefDto(101, "Aarav Jadhav"),
        )
        val activity = app.compose.activity
        shadowOf(activity.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // Unlike StaffTest, which simulates a fix, this test enables GPS and sets a last known
        // location before the app starts.
        val locations = shadowOf(activity.getSystemService(LocationManager::class.java))
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 18.52; longitude = 73.85; accuracy = 12f; time = System.currentTimeMillis()
        })
        signIn()
        app.waitFor("Early exit")
        app.click("Early exit")
        // Each poll runs the main looper first, so the location lookup and the QR rendering can
        // finish.
        app.compose.waitUntil(10_000) {
            shadowOf(Looper.getMainLooper()).idle()
            app.compose.onAllNodesWithContentDescription("Gate pass QR code").fetchSemanticsNodes().isNotEmpty()
        }
    }

    @Test
    fun aLeaveApplicationAndAWithdraw() {
        signIn()
        app.waitFor("Leaves")
        app.click("Leaves")
        fab("New leave application")
        app.waitFor("Medical Leave")
        // The first day is picked in a date-only dialog, confirmed with "OK".
        pickToday("First day", "OK")
        app.type("Where you will stay", "Home, Nashik")
        app.type("Reason for leave", "Fever")
        scrollClick("Apply")
        app.waitFor("Leave application submitted")
        app.click("Done")
        // A new leave application is shown as waiting for the hostel rector.
        app.waitFor("With the hostel rector")
        app.click("Medical Leave")
        app.type("Reason for withdrawing (optional)", "Feeling better")
        app.click("Withdraw")
        app.waitFor("Withdrawn")
        assertEquals("withdrawn", app.data.studentLeaves.single().status)
        assertEquals("Feeling better", app.data.studentLeaves.single().withdrawalReason)
    }

    @Test
    fun aHostellerRaisesAnAnonymousGrievanceAndSeesItListed() {
        signIn()
        app.waitFor("Grievances")
        app.click("Grievances")
        fab("New grievance")
        app.waitFor("Food quality")
        app.click("Food quality")
        app.type("Kitchen diet", "Cold dinner")
        app.type("Details your rector should know", "Dinner was served cold all week.")
        scrollClick("Add photo (optional)")
        app.takePhoto()
        app.waitFor("Change photo")
        scrollClick("Send anonymously")
        // onNode needs exactly one toggleable node, which here is the anonymity switch.
        app.compose.onNode(isToggleable()).performClick()
        // After a photo is added, the submit button's label says it sends the photo too.
        scrollClick("Submit complaint with photo")
        app.waitFor("Done")
        app.click("Done")
        app.waitFor("Cold dinner")
        // The stored grievance is anonymous, has no reporter and keeps the photo as an attachment.
        with(app.data.grievances.single()) { assertTrue(isAnonymous); assertEquals(null, reporter); assertTrue(attachmentUrl != null) }
    }

    @Test
    fun aDayScholarWithoutLeaveHasNeitherGrievancesNorLeaves() {
        // Account 102, the PRN1002 student, has leave turned off before sign-in, so neither
        // section should be offered.
        app.data.account(102).leaveEnabled = false
        signIn("PRN1002")
        app.waitFor("Gate Passes")
        app.compose.onAllNodesWithText("Grievances").assertCountEquals(0)
        app.compose.onAllNodesWithText("Leaves").assertCountEquals(0)
    }
}
