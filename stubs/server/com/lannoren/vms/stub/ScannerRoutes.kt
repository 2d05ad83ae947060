// Part of the stand-in for the app's backend server (see StubServer.kt): the scanner and visitor log endpoints.
// A pass's QR payload is "V:<visitor code>", "GP:<employee pass code>" or "SGP:<student pass code>".
package com.lannoren.vms.stub

import com.lannoren.vms.data.api.dto.CapturePhotoRequest
import com.lannoren.vms.data.api.dto.PaginationMeta
import com.lannoren.vms.data.api.dto.RevokePassRequest
import com.lannoren.vms.data.api.dto.ScanAction
import com.lannoren.vms.data.api.dto.ScanLookupResponse
import com.lannoren.vms.data.api.dto.ScanProcessRequest
import com.lannoren.vms.data.api.dto.ScanProcessResponse
import com.lannoren.vms.data.api.dto.ScannerEmployeePassDto
import com.lannoren.vms.data.api.dto.ScannerStudentPassDto
import com.lannoren.vms.data.api.dto.ScannerVisitorDto
import com.lannoren.vms.data.api.dto.VisitorDto
import com.lannoren.vms.data.api.dto.VisitorListResponse
import java.time.LocalDate
import java.time.LocalDateTime

/** A pass moved less than this long ago is a rapid re-scan. */
private const val RAPID_SCAN_SECONDS = 10L

internal fun StubServer.scannerRoutes() {
    route("GET", "api/v1/gate/visitors") { call ->
        guard(call)
        val date = call.queryOrNull("date")?.let { if (it == "today") LocalDate.now().toString() else it }
        val status = call.queryOrNull("status")
        val search = call.queryOrNull("search")?.lowercase()
        val perPage = call.queryOrNull("per_page")?.toIntOrNull() ?: 20
        val found = data.visitors.filter { v ->
            (date == null || listOfNotNull(v.expectedArrivalAt, v.createdAt, v.entryAt).any { it.startsWith(date) }) &&
                (status == null || v.status == status) &&
                (search == null || listOfNotNull(v.fullName, v.visitorCode, v.mobile).any { search in it.lowercase() })
        }.sortedByDescending { it.id }
        reply(VisitorListResponse(found.take(perPage), PaginationMeta(1, maxOf(1, (found.size + perPage - 1) / perPage), perPage, found.size)))
    }
    route("GET", "api/v1/scanner/lookup") { call ->
        guard(call)
        val code = call.queryOrNull("code")?.trim() ?: fail(422, "Enter a code.")
        data.visitors.firstOrNull { it.visitorCode.equals(code, true) }?.let {
            return@route reply(ScanLookupResponse("V:${it.visitorCode}", "visitor", visitorName = it.fullName, passCode = it.visitorCode))
        }
        data.gatePasses.firstOrNull { it.passCode.equals(code, true) }?.let {
            return@route reply(ScanLookupResponse("GP:${it.passCode}", "employee_pass", employeeName = it.user?.name, passCode = it.passCode))
        }
        val pass = data.studentGatePasses.firstOrNull { it.passCode.equals(code, true) } ?: fail(404, "No pass matches this code.")
        reply(ScanLookupResponse("SGP:${pass.passCode}", "student_pass", passCode = pass.passCode))
    }
    route("POST", "api/v1/scanner/process") { call ->
        guard(call)
        val req = call.body<ScanProcessRequest>()
        reply(scan(req.payload, req.confirmed == true, req.entryDecision))
    }
    route("POST", "api/v1/scanner/capture-photo-check-in") { call ->
        guard(call)
        val req = call.body<CapturePhotoRequest>()
        val i = visitorIndex(req.payload)
        data.visitors[i] = data.visitors[i].copy(photoUrl = storePhoto(req.photoData))
        reply(scan(req.payload, confirmed = false, decision = null))
    }
    route("POST", "api/v1/scanner/retake-photo") { call ->
        guard(call)
        val req = call.body<CapturePhotoRequest>()
        val i = visitorIndex(req.payload)
        data.visitors[i] = data.visitors[i].copy(photoUrl = storePhoto(req.photoData))
        reply(ScanProcessResponse(true, message = "Photo updated.", visitor = scannerVisitor(data.visitors[i]), scanType = "visitor"))
    }
    route("POST", "api/v1/scanner/revoke-pass") { call ->
        if (guard(call).role !in setOf("admin", "security_admin")) fail(403, "Only security administrators can revoke passes.")
        val payload = call.body<RevokePassRequest>().payload
        val (kind, code) = payload.split(':', limit = 2).takeIf { it.size == 2 } ?: fail(404, "No pass matches this code.")
        when (kind) {
            "V" -> visitorIndex(payload).let { data.visitors[it] = data.visitors[it].copy(status = "revoked", statusLabel = "Revoked") }
            "GP" -> data.gatePasses.indexOfFirst { it.passCode == code }.takeIf { it >= 0 }
                ?.let { data.gatePasses[it] = data.gatePasses[it].copy(status = "revoked", statusLabel = "Revoked") }
            "SGP" -> data.studentGatePasses.indexOfFirst { it.passCode == code }.takeIf { it >= 0 }
                ?.let { data.studentGatePasses[it] = data.studentGatePasses[it].copy(status = "revoked", statusLabel = "Revoked") }
            else -> null
        } ?: fail(404, "No pass matches this code.")
        reply(ScanProcessResponse(true, message = "Pass revoked."))
    }
}

private fun guard(call: Call): Account =
    call.staff().takeIf { it.role in StubData.GUARDS } ?: fail(403, "Only security staff can use the scanner.")

private fun StubServer.visitorIndex(payload: String): Int =
    data.visitors.indexOfFirst { "V:${it.visitorCode}" == payload }.takeIf { it >= 0 } ?: fail(404, "No visitor matches this pass.")

private fun recent(time: String?) =
    time != null && LocalDateTime.parse(time.take(19)).isAfter(LocalDateTime.now().minusSeconds(RAPID_SCAN_SECONDS))

private fun expired(date: String?) = date != null && date.take(10) < LocalDate.now().toString()

private fun StubServer.scan(payload: String, confirmed: Boolean, decision: String?): ScanProcessResponse {
    val code = payload.substringAfter(':')
    val now = data.now()
    val rapid = ScanProcessResponse(false, ScanAction.RAPID_SCAN, "Pass was just scanned. Wait before scanning again.", exitScanner = true)
    when (payload.substringBefore(':')) {
        "V" -> {
            val i = data.visitors.indexOfFirst { it.visitorCode == code }.takeIf { it >= 0 } ?: return invalidQr()
            val v = data.visitors[i]
            fun answer(ok: Boolean, action: String, message: String) =
                ScanProcessResponse(ok, action, message, visitor = scannerVisitor(data.visitors[i]), scanType = "visitor")
            if (!confirmed && decision == null && recent(v.exitAt ?: v.entryAt)) return rapid
            return when {
                v.status == "checked_in" && !confirmed -> answer(true, ScanAction.DUPLICATE_ENTRY, "${v.fullName} is already marked IN — confirm to check them out.")
                v.status == "checked_in" -> {
                    data.visitors[i] = v.copy(status = "checked_out", statusLabel = "Checked out", exitAt = now)
                    answer(true, ScanAction.CHECK_OUT, "${v.fullName} checked out.")
                }
                v.status != "approved" -> answer(false, ScanAction.PASS_NOT_ACTIVE, "This pass is ${v.statusLabel.lowercase()}.")
                expired(v.expectedArrivalAt ?: v.createdAt) -> answer(false, ScanAction.PASS_EXPIRED, "This pass has expired.")
                v.photoUrl == null -> answer(true, ScanAction.NEED_PHOTO, "Take the visitor's photo to check them in.")
                v.isPreApproved && decision == null -> answer(true, ScanAction.CONFIRM_ENTRY, "Check the visitor, then allow or deny entry.")
                decision == "deny" -> answer(false, ScanAction.ENTRY_DENIED, "Entry denied.")
                else -> {
                    data.visitors[i] = v.copy(status = "checked_in", statusLabel = "Checked in", entryAt = now)
                    answer(true, ScanAction.CHECK_IN, "${v.fullName} checked in.")
                }
            }
        }
        "GP" -> {
            val i = data.gatePasses.indexOfFirst { it.passCode == code }.takeIf { it >= 0 } ?: return invalidQr()
            val p = data.gatePasses[i]
            if (!confirmed && recent(p.actualReturn ?: p.actualDeparture)) return rapid
            return gatePassScan("employee", p.status, p.statusLabel, p.passCategory, p.expectedDeparture ?: p.expectedReturn,
                p.expectedReturn != null, p.actualDeparture, p.actualReturn, confirmed,
                { status, out, back -> data.gatePasses[i] = p.copy(status = status, statusLabel = status.replaceFirstChar(Char::uppercase), actualDeparture = out, actualReturn = back) },
            ).copy(employeePass = data.gatePasses[i].let {
                ScannerEmployeePassDto(it.passCode, it.user?.name, it.user?.employeeCode, it.user?.department, it.user?.institute, it.user?.photoUrl,
                    it.destination, it.passCategoryLabel, it.reasonTypeLabel, it.actualDeparture, it.actualReturn, it.expectedDeparture, it.expectedReturn)
            }, scanType = "employee_pass")
        }
        "SGP" -> {
            val i = data.studentGatePasses.indexOfFirst { it.passCode == code }.takeIf { it >= 0 } ?: return invalidQr()
            val p = data.studentGatePasses[i]
            if (!confirmed && recent(p.actualReturn ?: p.actualDeparture)) return rapid
            return gatePassScan("student", p.status, p.statusLabel, p.passCategory, p.expectedDeparture ?: p.expectedReturn,
                p.expectedReturn != null, p.actualDeparture, p.actualReturn, confirmed,
                { status, out, back -> data.studentGatePasses[i] = p.copy(status = status, statusLabel = status.replaceFirstChar(Char::uppercase), actualDeparture = out, actualReturn = back) },
            ).copy(studentPass = data.studentGatePasses[i].let {
                ScannerStudentPassDto(it.passCode, it.student?.fullName, it.student?.prnNo, it.student?.department, it.student?.institute,
                    data.accounts.firstOrNull { a -> a.id == it.student?.id }?.photoUrl, it.destination, it.passCategoryLabel,
                    it.reasonTypeLabel, it.actualDeparture, it.actualReturn, it.expectedDeparture, it.expectedReturn)
            }, scanType = "student_pass")
        }
        else -> return invalidQr()
    }
}

/** A gate pass goes OUT after a confirmed check of its holder and comes back IN; a late-in pass only comes IN. */
private fun StubServer.gatePassScan(
    holder: String, status: String, label: String, category: String, expected: String?, returns: Boolean,
    out: String?, back: String?, confirmed: Boolean, record: (status: String, out: String?, back: String?) -> Unit,
): ScanProcessResponse {
    val now = data.now()
    return when {
        status == "approved" && expired(expected) -> ScanProcessResponse(false, ScanAction.PASS_EXPIRED, "This pass has expired.")
        status == "approved" && category == "late_in" -> {
            record("completed", out, now)
            ScanProcessResponse(true, "${holder}_in", "Entry recorded.")
        }
        status == "approved" && !confirmed -> ScanProcessResponse(true, ScanAction.CONFIRM_OUT, "Check the pass holder, then confirm checkout.")
        status == "approved" -> {
            record(if (returns) "out" else "completed", now, null)
            ScanProcessResponse(true, "${holder}_out", "Exit recorded.")
        }
        status == "out" -> {
            record("completed", out, now)
            ScanProcessResponse(true, "${holder}_complete", "Return recorded. The pass is complete.")
        }
        status == "completed" && back == null -> ScanProcessResponse(false, "${holder}_already_out", "Already went out on this pass.")
        else -> ScanProcessResponse(false, ScanAction.PASS_NOT_ACTIVE, "This pass is ${label.lowercase()}.")
    }
}

private fun invalidQr() = ScanProcessResponse(false, ScanAction.INVALID_QR, "Invalid QR code: no pass matches it.")

private fun scannerVisitor(v: VisitorDto) = ScannerVisitorDto(
    id = v.id, visitorCode = v.visitorCode, fullName = v.fullName, additionalPersons = v.additionalPersons, mobile = v.mobile,
    photoUrl = v.photoUrl, status = v.status, host = v.host?.name, hostPhone = v.host?.phone, department = v.department?.name,
    institute = v.institute?.name, purpose = v.purpose, entryAt = v.entryAt, exitAt = v.exitAt, approvedAt = v.approvedAt,
    expectedArrivalAt = v.expectedArrivalAt, isPreApproved = v.isPreApproved, needsPhotoAtGate = v.photoUrl == null,
    hasVehicle = v.hasVehicle, materialDescription = v.materialDescription, materialPhotoUrls = v.materialPhotoUrls, vehicle = v.vehicle,
)
