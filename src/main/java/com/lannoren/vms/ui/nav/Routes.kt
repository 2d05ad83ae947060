/*
 * Holds the navigation route strings as constants, most of them fixed. FORGOT_PASSWORD, EDIT_STAFF
 * and CAMPUS_PRESENCE are instead patterns with a braced placeholder. Each of those three has a
 * matching builder function that swaps the placeholder for a concrete value. A destination is
 * registered under the pattern, and callers navigate with the builder's output. A builder's prefix
 * must stay identical to its pattern's, or the built route will not match the registered
 * destination.
 */
package com.lannoren.vms.ui.nav

object Routes {
    const val LOGIN = "login"
    const val DASHBOARD = "dashboard"

    const val LOG = "log"

    const val PROFILE = "profile"

    const val NEW_INSTITUTE_VISIT = "new_institute_visit"
    const val REGISTER = "register"

    const val INSIGHTS = "insights"
    const val INSTITUTE_STAFF = "institute_staff"

    // Forgot Password takes the account type as a path segment.
    const val CHANGE_PASSWORD = "change_password"
    const val FORGOT_PASSWORD = "forgot_password/{accountType}"

    const val SCAN = "scan"

    const val DUTY_ROSTER = "duty_roster"

    const val EDIT_PROFILE = "edit_profile"

    const val APPROVALS = "approvals"

    const val NEW_GATE_PASS = "new_gate_pass"
    const val MY_VISITORS = "my_visitors"

    const val LEAVE = "leave"

    const val STUDENT_APPROVALS = "student_approvals"

    const val GRIEVANCE_INBOX = "grievance_inbox"

    const val GRIEVANCE_PHOTO_CAPTURE = "grievance_photo_capture"

    const val STAFF_PHOTO_CAPTURE = "staff_photo_capture"

    const val FORCED_CHANGE_PASSWORD = "forced_change_password"

    const val VISITOR_APPROVALS_DESK = "visitor_approvals_desk"

    const val HELP = "help"

    const val LEAVE_APPROVALS = "leave_approvals"

    const val STUDENT_LEAVES = "student_leaves"
    const val STUDENT_NEW_LEAVE = "student_new_leave"

    const val STUDENT_PROFILE = "student_profile"
    const val STUDENT_PASSES = "student_passes"
    const val STUDENT_NEW_PASS = "student_new_pass"
    const val STUDENT_GRIEVANCES = "student_grievances"
    const val STUDENT_NEW_GRIEVANCE = "student_new_grievance"

    const val STUDENT_PHOTO_CAPTURE = "student_photo_capture"

    const val STUDENT_EMERGENCY_INFO = "student_emergency_info"

    const val STUDENT_CHANGE_PASSWORD = "student_change_password"

    const val STUDENT_CONFIRM_PROFILE = "student_confirm_profile"

    // The {userId} path argument identifies which staff member is being
    // edited.
    const val EDIT_STAFF = "edit_staff/{userId}"

    // The {tab} path argument selects the tab the screen opens on.
    const val CAMPUS_PRESENCE = "campus_presence/{tab}"

    /**
     * Fills the FORGOT_PASSWORD placeholder, so forgotPassword("abc") gives "forgot_password/abc".
     */
    fun forgotPassword(accountType: String) = "forgot_password/$accountType"

    /**
     * Any string is accepted for tab, and nothing here limits it to known tab names.
     */
    fun campusPresence(tab: String) = "campus_presence/$tab"

    /**
     * Fills the EDIT_STAFF placeholder, so editStaff(42) gives "edit_staff/42".
     */
    fun editStaff(userId: Int) = "edit_staff/$userId"
}
