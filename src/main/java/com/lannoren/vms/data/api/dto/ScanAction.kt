/*
 * Holds the string codes a scan result's action can take: check-in and check-out outcomes, prompts
 * for further input, gate-pass outcomes for employees and students, and failure codes. The set at
 * the end groups the eight gate-pass codes as terminal.
 */
package com.lannoren.vms.data.api.dto

/** Values a scan result's action can take. */
object ScanAction {
    const val CHECK_IN = "check_in"
    const val CHECK_OUT = "check_out"
    const val DUPLICATE_ENTRY = "duplicate_entry"

    /**
     * These codes ask for a photo, a remark or a confirmation before the scan is finished.
     */
    const val NEED_PHOTO = "need_photo"
    const val NEED_REMARK = "need_remark"
    const val CONFIRM_ENTRY = "confirm_entry"
    const val CONFIRM_OUT = "confirm_out"

    // Gate-pass flow
    const val EMPLOYEE_IN = "employee_in"
    const val EMPLOYEE_OUT = "employee_out"
    const val EMPLOYEE_COMPLETE = "employee_complete"
    const val EMPLOYEE_ALREADY_OUT = "employee_already_out"
    const val STUDENT_IN = "student_in"
    const val STUDENT_OUT = "student_out"
    const val STUDENT_COMPLETE = "student_complete"
    const val STUDENT_ALREADY_OUT = "student_already_out"

    /**
     * None of these failure codes is in GATE_PASS_TERMINAL.
     */
    const val INVALID_QR = "invalid_qr"
    const val PASS_NOT_ACTIVE = "pass_not_active"
    const val PASS_EXPIRED = "pass_expired"
    const val RAPID_SCAN = "rapid_scan"
    const val ENTRY_DENIED = "entry_denied"

    /** Terminal actions of the gate-pass flow. */
    val GATE_PASS_TERMINAL = setOf(
        EMPLOYEE_IN, EMPLOYEE_OUT, EMPLOYEE_COMPLETE, EMPLOYEE_ALREADY_OUT,
        STUDENT_IN, STUDENT_OUT, STUDENT_COMPLETE, STUDENT_ALREADY_OUT,
    )
}
