/*
 * Decodes the server's reply to a processed scan: whether it succeeded, check-in and check-out
 * flags, gate status, and optional visitor, employee or student pass details. The computed
 * `holder` turns whichever pass is present into one display model. It is rebuilt on every read,
 * since the getter has no backing field.
 */
package com.lannoren.vms.data.api.dto

import kotlinx.serialization.Serializable

/**
 * Only `ok` is required; every other property has a default, so a reply that leaves out those keys
 * still decodes.
 */
@Serializable
data class ScanProcessResponse(
    val ok: Boolean,
    val action: String? = null,
    val message: String? = null,
    val gateStatus: String? = null,
    val scannedAt: String? = null,
    val canCheckIn: Boolean = false,
    val canCheckOut: Boolean = false,
    val checkedIn: Boolean = false,
    val checkedOut: Boolean = false,
    val isToday: Boolean = false,
    val statusClass: String? = null,
    val visitor: ScannerVisitorDto? = null,
    val employeePass: ScannerEmployeePassDto? = null,
    val studentPass: ScannerStudentPassDto? = null,
    val scanType: String? = null,
    val exitScanner: Boolean = false,
) {
    // Holder of the scanned pass: student pass first, then employee pass, then visitor.
    val holder: ScanHolder?
        get() = when {
            // The subtitle joins the non-null PRN and department with " · ". For example, "P12"
            // and null give "P12", and two nulls give "", which `ifBlank` turns into "Student gate
            // pass".
            studentPass != null -> ScanHolder(
                name = studentPass.studentName ?: "Student",
                subtitle = listOfNotNull(studentPass.prnNo, studentPass.department).joinToString(" · ").ifBlank { "Student gate pass" },
                code = studentPass.passCode,
                photoUrl = studentPass.photoUrl,
                passLabel = "Student gate pass",
            )
            // This follows the same subtitle rule with employee code and department, and the name
            // falls back to "Employee".
            employeePass != null -> ScanHolder(
                name = employeePass.employeeName ?: "Employee",
                subtitle = listOfNotNull(employeePass.employeeCode, employeePass.department).joinToString(" · ").ifBlank { "Employee gate pass" },
                code = employeePass.passCode,
                photoUrl = employeePass.photoUrl,
                passLabel = "Employee gate pass",
            )
            // The visitor code serves as both subtitle and code, and `fullName` is used with no
            // fallback.
            visitor != null -> ScanHolder(
                name = visitor.fullName,
                subtitle = visitor.visitorCode,
                code = visitor.visitorCode,
                photoUrl = visitor.photoUrl,
                passLabel = "Visitor pass",
            )
            else -> null
        }
}
