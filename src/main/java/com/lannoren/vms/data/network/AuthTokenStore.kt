/*
 * Keeps one signed-in session in encrypted shared preferences, one key per field, with the
 * preferences opened lazily on first access. Staff sessions are written by save and student
 * sessions by saveStudent; the update methods then change single fields in place. Every setter is
 * private and runs its own apply, so a save is a series of separate edits rather than one
 * transaction. isSignedIn is derived from the token, and clear drops every key so getters return
 * their defaults: null for strings, false for flags, true for leaveEnabled.
 */
package com.lannoren.vms.data.network

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKeys

/**
 * Persists the signed-in user's token plus the flat session fields
 * (role, role label, name, capability flags, student gates).
 *
 * Uses [EncryptedSharedPreferences] (Jetpack Security) so the token is encrypted at
 * rest rather than stored in plain-text SharedPreferences. Exposed as simple
 * synchronous getters/setters.
 */
class AuthTokenStore(context: Context) {

    /**
     * Built on first property access, not in the constructor; creation gets or makes the
     * AES-256-GCM master key in the Android keystore. Key names use deterministic AES256_SIV so
     * the same name always finds the same stored entry, while values use AES256_GCM.
     */
    private val prefs: SharedPreferences by lazy {
        val masterKeyAlias = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC)
        EncryptedSharedPreferences.create(
            "vms_auth_secure_prefs",
            masterKeyAlias,
            context,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
        )
    }

    /**
     * Every getter reads prefs directly with no cached copy, so it sees the last apply at once;
     * apply updates memory immediately and writes to disk in the background.
     */
    var token: String?
        get() = prefs.getString(KEY_TOKEN, null)
        private set(value) = prefs.edit().putString(KEY_TOKEN, value).apply()

    var role: String?
        get() = prefs.getString(KEY_ROLE, null)
        private set(value) = prefs.edit().putString(KEY_ROLE, value).apply()

    var roleLabel: String?
        get() = prefs.getString(KEY_ROLE_LABEL, null)
        private set(value) = prefs.edit().putString(KEY_ROLE_LABEL, value).apply()

    var userName: String?
        get() = prefs.getString(KEY_NAME, null)
        private set(value) = prefs.edit().putString(KEY_NAME, value).apply()

    var employeeCode: String?
        get() = prefs.getString(KEY_EMPLOYEE_CODE, null)
        private set(value) = prefs.edit().putString(KEY_EMPLOYEE_CODE, value).apply()

    var instituteName: String?
        get() = prefs.getString(KEY_INSTITUTE_NAME, null)
        private set(value) = prefs.edit().putString(KEY_INSTITUTE_NAME, value).apply()

    var canApproveGatePasses: Boolean
        get() = prefs.getBoolean(KEY_CAN_APPROVE_GATE_PASSES, false)
        private set(value) = prefs.edit().putBoolean(KEY_CAN_APPROVE_GATE_PASSES, value).apply()

    var canApproveVisitors: Boolean
        get() = prefs.getBoolean(KEY_CAN_APPROVE_VISITORS, false)
        private set(value) = prefs.edit().putBoolean(KEY_CAN_APPROVE_VISITORS, value).apply()

    var canRequestGatePass: Boolean
        get() = prefs.getBoolean(KEY_CAN_REQUEST_GATE_PASS, false)
        private set(value) = prefs.edit().putBoolean(KEY_CAN_REQUEST_GATE_PASS, value).apply()

    var canApproveStudentGatePasses: Boolean
        get() = prefs.getBoolean(KEY_CAN_APPROVE_STUDENT_GATE_PASSES, false)
        private set(value) = prefs.edit().putBoolean(KEY_CAN_APPROVE_STUDENT_GATE_PASSES, value).apply()

    var canApproveStudentLeaves: Boolean
        get() = prefs.getBoolean(KEY_CAN_APPROVE_STUDENT_LEAVES, false)
        private set(value) = prefs.edit().putBoolean(KEY_CAN_APPROVE_STUDENT_LEAVES, value).apply()

    var isHostelRector: Boolean
        get() = prefs.getBoolean(KEY_IS_HOSTEL_RECTOR, false)
        private set(value) = prefs.edit().putBoolean(KEY_IS_HOSTEL_RECTOR, value).apply()

    var canAccessGrievanceInbox: Boolean
        get() = prefs.getBoolean(KEY_CAN_ACCESS_GRIEVANCE_INBOX, false)
        private set(value) = prefs.edit().putBoolean(KEY_CAN_ACCESS_GRIEVANCE_INBOX, value).apply()

    var mustShareLocationOnPass: Boolean
        get() = prefs.getBoolean(KEY_MUST_SHARE_LOCATION_ON_PASS, false)
        private set(value) = prefs.edit().putBoolean(KEY_MUST_SHARE_LOCATION_ON_PASS, value).apply()

    var isStudentAccount: Boolean
        get() = prefs.getBoolean(KEY_IS_STUDENT, false)
        private set(value) = prefs.edit().putBoolean(KEY_IS_STUDENT, value).apply()

    var prn: String?
        get() = prefs.getString(KEY_PRN, null)
        private set(value) = prefs.edit().putString(KEY_PRN, value).apply()

    var hasCompletedEmergencyInfo: Boolean
        get() = prefs.getBoolean(KEY_HAS_EMERGENCY_INFO, false)
        private set(value) = prefs.edit().putBoolean(KEY_HAS_EMERGENCY_INFO, value).apply()

    var hasConfirmedProfile: Boolean
        get() = prefs.getBoolean(KEY_HAS_CONFIRMED_PROFILE, false)
        private set(value) = prefs.edit().putBoolean(KEY_HAS_CONFIRMED_PROFILE, value).apply()

    var isHosteller: Boolean
        get() = prefs.getBoolean(KEY_IS_HOSTELLER, false)
        private set(value) = prefs.edit().putBoolean(KEY_IS_HOSTELLER, value).apply()

    /**
     * Unlike every other flag this one defaults to true, so it reads true before any student save
     * and after clear.
     */
    var leaveEnabled: Boolean
        get() = prefs.getBoolean(KEY_LEAVE_ENABLED, true)
        private set(value) = prefs.edit().putBoolean(KEY_LEAVE_ENABLED, value).apply()

    /**
     * A missing or blank token counts as signed out; no other field is checked.
     */
    val isSignedIn: Boolean get() = !token.isNullOrBlank()

    /** Stores a student session; [isHosteller] defaults to false and [leaveEnabled] to true. */
    fun saveStudent(
        token: String,
        studentName: String,
        prn: String?,
        instituteName: String?,
        hasCompletedEmergencyInfo: Boolean,
        hasConfirmedProfile: Boolean,
        isHosteller: Boolean = false,
        leaveEnabled: Boolean = true,
    ) {
        // Staff capability flags and employeeCode are not written here, so they keep whatever
        // values were stored before unless clear ran first.
        this.token = token
        isStudentAccount = true
        this.isHosteller = isHosteller
        this.leaveEnabled = leaveEnabled
        // Student sessions always get the STUDENT_ROLE constant as role and a fixed "Student"
        // label, whatever the server sent.
        role = STUDENT_ROLE
        roleLabel = "Student"
        userName = studentName
        this.prn = prn
        this.instituteName = instituteName
        this.hasCompletedEmergencyInfo = hasCompletedEmergencyInfo
        this.hasConfirmedProfile = hasConfirmedProfile
    }

    /** Updates only the student-gate flags, keeping the stored values by default. */
    fun updateStudentGates(
        hasCompletedEmergencyInfo: Boolean,
        hasConfirmedProfile: Boolean,
        isHosteller: Boolean = this.isHosteller,
        leaveEnabled: Boolean = this.leaveEnabled,
    ) {
        // The isHosteller and leaveEnabled defaults are read from the store at call time, so a
        // call with only the first two arguments writes those two fields back unchanged.
        this.hasCompletedEmergencyInfo = hasCompletedEmergencyInfo
        this.hasConfirmedProfile = hasConfirmedProfile
        this.isHosteller = isHosteller
        this.leaveEnabled = leaveEnabled
    }

    /** Stores a staff (non-student) session. */
    fun save(
        token: String,
        role: String,
        roleLabel: String,
        userName: String,
        employeeCode: String?,
        canApproveGatePasses: Boolean,
        canApproveVisitors: Boolean,
        canRequestGatePass: Boolean,
        instituteName: String? = null,
        canApproveStudentGatePasses: Boolean = false,
        canApproveStudentLeaves: Boolean = false,
        isHostelRector: Boolean = false,
        canAccessGrievanceInbox: Boolean = false,
        mustShareLocationOnPass: Boolean = false,
    ) {
        // save does not write prn or the student gate flags, so those keep earlier stored values;
        // only isStudentAccount is reset, to false, as the last step.
        this.token = token
        this.role = role
        this.roleLabel = roleLabel
        this.userName = userName
        this.employeeCode = employeeCode
        this.canApproveGatePasses = canApproveGatePasses
        this.canApproveVisitors = canApproveVisitors
        this.canRequestGatePass = canRequestGatePass
        this.canApproveStudentGatePasses = canApproveStudentGatePasses
        this.canApproveStudentLeaves = canApproveStudentLeaves
        this.isHostelRector = isHostelRector
        this.canAccessGrievanceInbox = canAccessGrievanceInbox
        this.mustShareLocationOnPass = mustShareLocationOnPass
        // instituteName defaults to null in the signature, and putString with null removes the
        // key, so omitting it erases any stored institute name.
        this.instituteName = instituteName
        isStudentAccount = false
    }

    /**
     * Changes only the stored name; token, role and flags stay as they are.
     */
    fun updateUserName(name: String) {
        userName = name
    }

    /**
     * Rewrites this one flag without saving the whole staff session again.
     */
    fun updateMustShareLocationOnPass(required: Boolean) {
        mustShareLocationOnPass = required
    }

    /** Wipes every stored session value. */
    fun clear() {
        // Removes every key in this file, token included, so isSignedIn becomes false immediately
        // after.
        prefs.edit().clear().apply()
    }

    companion object {
        /**
         * These strings are the persisted entry names; renaming one leaves existing data under the
         * old name, and the getter falls back to its default.
         */
        private const val KEY_TOKEN = "token"
        private const val KEY_ROLE = "role"
        private const val KEY_ROLE_LABEL = "role_label"
        private const val KEY_NAME = "user_name"
        private const val KEY_EMPLOYEE_CODE = "employee_code"
        private const val KEY_INSTITUTE_NAME = "institute_name"
        private const val KEY_CAN_APPROVE_GATE_PASSES = "can_approve_gate_passes"
        private const val KEY_CAN_APPROVE_VISITORS = "can_approve_visitors"
        private const val KEY_CAN_REQUEST_GATE_PASS = "can_request_gate_pass"
        private const val KEY_CAN_APPROVE_STUDENT_GATE_PASSES = "can_approve_student_gate_passes"
        private const val KEY_CAN_APPROVE_STUDENT_LEAVES = "can_approve_student_leaves"
        private const val KEY_IS_HOSTEL_RECTOR = "is_hostel_rector"
        private const val KEY_CAN_ACCESS_GRIEVANCE_INBOX = "can_access_grievance_inbox"
        private const val KEY_MUST_SHARE_LOCATION_ON_PASS = "must_share_location_on_pass"
        private const val KEY_IS_STUDENT = "is_student_account"
        private const val KEY_PRN = "student_prn"
        private const val KEY_HAS_EMERGENCY_INFO = "student_has_emergency_info"
        private const val KEY_HAS_CONFIRMED_PROFILE = "student_has_confirmed_profile"
        private const val KEY_IS_HOSTELLER = "student_is_hosteller"
        private const val KEY_LEAVE_ENABLED = "student_leave_enabled"
        /**
         * Public, unlike the keys; saveStudent stores it as role, so other code can compare role
         * against it.
         */
        const val STUDENT_ROLE = "student"
    }
}
