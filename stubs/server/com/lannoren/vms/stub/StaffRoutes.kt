// Part of the stand-in for the app's backend server (see StubServer.kt): the staff's visitors, gate passes, institute visits and approvals endpoints.
package com.lannoren.vms.stub

import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.lannoren.vms.data.api.dto.ApproveVisitorRequest
import com.lannoren.vms.data.api.dto.CampusInstituteGroupDto
import com.lannoren.vms.data.api.dto.CreateGatePassRequest
import com.lannoren.vms.data.api.dto.CreateGatePassResponse
import com.lannoren.vms.data.api.dto.CreateInstituteVisitRequest
import com.lannoren.vms.data.api.dto.CreateInstituteVisitResponse
import com.lannoren.vms.data.api.dto.EmployeeGatePassDto
import com.lannoren.vms.data.api.dto.EmployeeGatePassListResponse
import com.lannoren.vms.data.api.dto.GatePassActionResponse
import com.lannoren.vms.data.api.dto.GatePassMetaResponse
import com.lannoren.vms.data.api.dto.GatePassResendResponse
import com.lannoren.vms.data.api.dto.GatePassShowResponse
import com.lannoren.vms.data.api.dto.GatePassUserRefDto
import com.lannoren.vms.data.api.dto.GatePassWithdrawResponse
import com.lannoren.vms.data.api.dto.HostRefDto
import com.lannoren.vms.data.api.dto.IdNameDto
import com.lannoren.vms.data.api.dto.InstituteRefDto
import com.lannoren.vms.data.api.dto.InstituteVisitActionResponse
import com.lannoren.vms.data.api.dto.InstituteVisitDto
import com.lannoren.vms.data.api.dto.InstituteVisitListResponse
import com.lannoren.vms.data.api.dto.InstituteVisitMetaResponse
import com.lannoren.vms.data.api.dto.InstituteVisitShowResponse
import com.lannoren.vms.data.api.dto.InstituteVisitStopDto
import com.lannoren.vms.data.api.dto.MyVisitorShowResponse
import com.lannoren.vms.data.api.dto.PaginationMeta
import com.lannoren.vms.data.api.dto.RejectVisitorRequest
import com.lannoren.vms.data.api.dto.ValueLabelDto
import com.lannoren.vms.data.api.dto.VisitorActionResponse
import com.lannoren.vms.data.api.dto.VisitorDto
import com.lannoren.vms.data.api.dto.VisitorListResponse
import com.lannoren.vms.data.api.dto.WithdrawGatePassRequest
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.time.LocalDate
import java.time.LocalTime
import java.util.Base64
import javax.imageio.ImageIO

private val PASS_CATEGORIES = listOf(ValueLabelDto("early_exit", "Early exit"), ValueLabelDto("late_in", "Late entry"), ValueLabelDto("in_between", "Out and back"))
private val PASS_REASONS = listOf(ValueLabelDto("personal", "Personal"), ValueLabelDto("official", "Official duty"), ValueLabelDto("medical", "Medical"))
private val VISIT_REASONS = listOf(ValueLabelDto("official", "Official work"), ValueLabelDto("meeting", "Meeting"))
private val CAMPUSES = mapOf(1 to "Main campus", 2 to "City campus")
private val ADMIN_DESK = setOf("vms_coordinator", "admin")
private const val REQUEST_GATE_PASS = "request_gate_pass"

private fun Call.perPage() = queryOrNull("per_page")?.toIntOrNull() ?: 15
private fun Call.pageMeta(total: Int) = PaginationMeta(1, 1, perPage(), total)
private fun Call.located() = queryOrNull("latitude") != null && queryOrNull("longitude") != null
private fun <T> MutableList<T>.swap(old: T, new: T): T = new.also { this[indexOf(old)] = it }
private fun Call.requester(): Account = staff().takeIf { REQUEST_GATE_PASS in it.permissions } ?: fail(403, "You are not allowed to request a gate pass.")

/** The signed-in approver; [adminDesk] asks for the coordinator's institute-wide desk. */
private fun Call.approver(adminDesk: Boolean): Account =
    staff().takeIf { it.canApproveGatePasses && (!adminDesk || it.role in ADMIN_DESK) } ?: fail(403, "You are not allowed to approve gate passes.")

/** Coordinators decide for the whole institute, other approvers for the staff of their department; nobody for themselves. */
private fun decides(approver: Account, ownerId: Int?, data: StubData): Boolean {
    val owner = data.accounts.firstOrNull { it.id == ownerId } ?: return false
    return owner.id != approver.id && owner.instituteId == approver.instituteId &&
        (approver.role in ADMIN_DESK || owner.departmentId == approver.departmentId)
}

/** A QR code of [text] as a base64 PNG, as the backend serves pass QR codes. */
internal fun qrPng(text: String): String {
    val m = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240)
    val img = BufferedImage(m.width, m.height, BufferedImage.TYPE_INT_RGB)
    for (x in 0 until m.width) for (y in 0 until m.height) img.setRGB(x, y, if (m[x, y]) 0 else 0xFFFFFF)
    return Base64.getEncoder().encodeToString(ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray())
}

/** An approved pass carries its QR code, unless it must be shown with the holder's location and none came. */
private fun EmployeeGatePassDto.shown(located: Boolean) = if (status == "approved" && (located || !locationRequired)) copy(qrBase64 = qrPng(passCode)) else this
private fun InstituteVisitDto.shown(located: Boolean) = if (status == "approved" && (located || !locationRequired)) copy(qrBase64 = qrPng(visitCode)) else this

internal fun StubServer.staffRoutes() {
    fun userRef(a: Account) = GatePassUserRefDto(a.id, a.name, a.employeeCode, a.photoUrl,
        data.departments.firstOrNull { it.id == a.departmentId }?.name, data.institutes.first { it.id == a.instituteId }.name)
    fun instituteRef(id: Int) = data.institutes.first { it.id == id }.let { InstituteRefDto(it.id, it.name) }
    fun hosted(call: Call): VisitorDto {
        val me = call.staff()
        val id = call.pathInt("visitor")
        return data.visitors.firstOrNull { it.id == id && it.host?.id == me.id } ?: fail(404, "Not found.")
    }
    fun ownPass(call: Call): EmployeeGatePassDto {
        val me = call.staff()
        val id = call.pathInt("gatepass")
        return data.gatePasses.firstOrNull { it.id == id && it.user?.id == me.id } ?: fail(404, "Not found.")
    }

    val host = data.account(5)
    for ((name, status) in listOf("Rohan Gupta" to "pending", "Sneha Iyer" to "pending", "Amit Verma" to "rejected", "Farah Khan" to "approved")) {
        val id = (data.visitors.maxOfOrNull { it.id } ?: 0) + 1
        data.visitors += VisitorDto(id, "VIS-%04d".format(id), name, mobile = "98765%05d".format(id), status = status,
            statusLabel = status.replaceFirstChar { it.uppercase() }, isPreApproved = status == "approved", purpose = "Meeting",
            expectedArrivalAt = data.now(), rejectionReason = "Not expected today".takeIf { status == "rejected" },
            institute = data.institutes[0], department = data.departments[0], host = HostRefDto(host.id, host.name, host.phone), createdAt = data.now())
    }

    route("GET", "api/v1/my/visitors") { call ->
        val me = call.staff()
        val status = call.queryOrNull("status")
        val type = call.queryOrNull("type")
        val search = call.queryOrNull("search")
        val list = data.visitors.filter { v ->
            v.host?.id == me.id && (status == null || v.status == status) && (type == null || v.isPreApproved == (type == "pre_approved")) &&
                (search == null || listOfNotNull(v.fullName, v.visitorCode, v.mobile).any { it.contains(search, ignoreCase = true) })
        }.sortedByDescending { it.createdAt }
        reply(VisitorListResponse(list.take(call.perPage()), call.pageMeta(list.size)))
    }
    // A rejected visitor may still be approved, but only with a reason.
    route("GET", "api/v1/my/visitors/{visitor}") { call ->
        val v = hosted(call)
        reply(MyVisitorShowResponse(v, canApprove = v.status == "pending" || v.status == "rejected", requiresApprovalReason = v.status == "rejected"))
    }
    route("POST", "api/v1/my/visitors/{visitor}/approve") { call ->
        val v = hosted(call)
        val me = call.staff()
        val reason = call.body<ApproveVisitorRequest>().approvalReason?.trim()?.ifEmpty { null }
        validate(v.status == "pending" || v.status == "rejected", "This visitor can no longer be approved.")
        validate(v.status != "rejected" || reason != null, "A reason is required to approve a visitor who was rejected.")
        reply(VisitorActionResponse("Visitor approved.", data.visitors.swap(v, v.copy(status = "approved", statusLabel = "Approved",
            approvedAt = data.now(), approvalReason = reason, rejectedAt = null, rejectionReason = null, approver = IdNameDto(me.id, me.name)))))
    }
    route("POST", "api/v1/my/visitors/{visitor}/reject") { call ->
        val v = hosted(call)
        val me = call.staff()
        val reason = call.body<RejectVisitorRequest>().rejectionReason.trim()
        validate(reason.isNotEmpty(), "A reason is required to reject a visitor.")
        validate(v.status == "pending", "Only a pending visitor can be rejected.")
        reply(VisitorActionResponse("Visitor rejected.", data.visitors.swap(v, v.copy(status = "rejected", statusLabel = "Rejected",
            rejectedAt = data.now(), rejectionReason = reason, approver = IdNameDto(me.id, me.name)))))
    }

    route("GET", "api/v1/gate-passes/meta") { call ->
        call.requester()
        reply(GatePassMetaResponse(PASS_CATEGORIES, PASS_REASONS))
    }
    route("GET", "api/v1/gate-passes") { call ->
        val me = call.staff()
        val list = data.gatePasses.filter { it.user?.id == me.id }.sortedByDescending { it.createdAt }
        reply(EmployeeGatePassListResponse(list.take(call.perPage()).map { it.shown(false) }, call.pageMeta(list.size)))
    }
    route("GET", "api/v1/gate-passes/{gatepass}") { call ->
        val p = ownPass(call)
        reply(GatePassShowResponse(p.shown(call.located()), canManage = p.status == "pending"))
    }
    route("POST", "api/v1/gate-passes") { call ->
        val me = call.requester()
        val req = call.body<CreateGatePassRequest>()
        val category = PASS_CATEGORIES.firstOrNull { it.value == req.passCategory } ?: fail(422, "Choose a valid category.")
        val reason = PASS_REASONS.firstOrNull { it.value == req.reasonType } ?: fail(422, "Choose a valid reason type.")
        validate(req.reasonDetail.isNotBlank(), "Describe the reason.")
        if (category.value != "late_in") {
            validate(!req.destination.isNullOrBlank(), "Enter a destination.")
            validate(req.expectedDeparture != null, "Pick the expected departure time.")
        }
        if (category.value == "late_in" || (category.value == "in_between" && reason.value != "medical")) {
            validate(req.expectedReturn != null, "Pick the expected return time.")
        }
        validate(req.expectedDeparture == null || req.expectedReturn == null || req.expectedReturn > req.expectedDeparture,
            "The return must be later than the departure.")
        val id = (data.gatePasses.maxOfOrNull { it.id } ?: 0) + 1
        val pass = EmployeeGatePassDto(id, "GP-%04d".format(id), category.value, category.label, reason.value, reason.label,
            reasonDetail = req.reasonDetail.trim(), destination = req.destination?.trim(), status = "pending", statusLabel = "Pending",
            expectedDeparture = req.expectedDeparture, expectedReturn = req.expectedReturn, isWithdrawable = true,
            locationRequired = me.mustShareLocationOnPass, user = userRef(me), createdAt = data.now())
        data.gatePasses += pass
        reply(CreateGatePassResponse("Gate pass requested.", pass, data.accounts.count { it.canApproveGatePasses && decides(it, me.id, data) }))
    }
    route("POST", "api/v1/gate-passes/{gatepass}/resend") { call ->
        val p = ownPass(call)
        validate(p.status == "pending", "Only a pending request can be sent again.")
        val approvers = data.accounts.count { it.canApproveGatePasses && decides(it, p.user?.id, data) }
        reply(GatePassResendResponse("Approval request sent again to $approvers approver(s).", true))
    }
    route("POST", "api/v1/gate-passes/{gatepass}/withdraw") { call ->
        val p = ownPass(call)
        val reason = call.body<WithdrawGatePassRequest>().reason
        validate(p.status == "pending" && p.isWithdrawable, "Only a pending request can be withdrawn.")
        data.gatePassWithdrawalReasons[p.id] = reason
        reply(GatePassWithdrawResponse("Gate pass withdrawn.", data.gatePasses.swap(p, p.copy(status = "withdrawn", statusLabel = "Withdrawn", isWithdrawable = false))))
    }

    fun passes(call: Call, adminDesk: Boolean): Reply {
        val me = call.approver(adminDesk)
        val status = call.queryOrNull("status")
        val list = data.gatePasses.filter { decides(me, it.user?.id, data) && (status == null || it.status == status) }.sortedByDescending { it.createdAt }
        return reply(EmployeeGatePassListResponse(list.take(call.perPage()), call.pageMeta(list.size)))
    }
    fun decidePass(call: Call, adminDesk: Boolean, approve: Boolean): Reply {
        val me = call.approver(adminDesk)
        val id = call.pathInt("gatepass")
        val p = data.gatePasses.firstOrNull { it.id == id && decides(me, it.user?.id, data) } ?: fail(404, "Not found.")
        val reason = when {
            !approve -> call.body<RejectVisitorRequest>().rejectionReason
            adminDesk -> call.body<ApproveVisitorRequest>().approvalReason
            else -> null
        }?.trim()?.ifEmpty { null }
        validate(p.status == "pending", "This gate pass has already been decided.")
        validate(reason != null || (approve && !adminDesk), "A reason is required to ${if (approve) "approve" else "reject"} this gate pass.")
        val by = IdNameDto(me.id, me.name)
        val done = data.gatePasses.swap(p,
            if (approve) p.copy(status = "approved", statusLabel = "Approved", approvedAt = data.now(), approvalReason = reason, approver = by, isWithdrawable = false)
            else p.copy(status = "rejected", statusLabel = "Rejected", rejectedAt = data.now(), rejectionReason = reason, approver = by, isWithdrawable = false))
        return reply(GatePassActionResponse("Gate pass ${if (approve) "approved" else "rejected"}.", done))
    }
    route("GET", "api/v1/approvals/gate-passes") { call -> passes(call, adminDesk = false) }
    route("POST", "api/v1/approvals/gate-passes/{gatepass}/approve") { call -> decidePass(call, adminDesk = false, approve = true) }
    route("POST", "api/v1/approvals/gate-passes/{gatepass}/reject") { call -> decidePass(call, adminDesk = false, approve = false) }
    route("GET", "api/v1/admin/gate-pass-approvals") { call -> passes(call, adminDesk = true) }
    route("POST", "api/v1/admin/gate-pass-approvals/{gatepass}/approve") { call -> decidePass(call, adminDesk = true, approve = true) }
    route("POST", "api/v1/admin/gate-pass-approvals/{gatepass}/reject") { call -> decidePass(call, adminDesk = true, approve = false) }

    route("GET", "api/v1/institute-visits/meta") { call ->
        val me = call.staff()
        reply(InstituteVisitMetaResponse(enabled = true, canRequest = REQUEST_GATE_PASS in me.permissions, reasonTypes = VISIT_REASONS,
            institutesByCampus = data.institutes.filter { it.id != me.instituteId }.groupBy { CAMPUSES.getValue(it.id) }
                .map { (campus, list) -> CampusInstituteGroupDto(campus, list.map { instituteRef(it.id) }) },
            homeInstitute = instituteRef(me.instituteId)))
    }
    route("GET", "api/v1/institute-visits") { call ->
        val me = call.staff()
        val list = data.instituteVisits.filter { it.user?.id == me.id }.sortedByDescending { it.createdAt }
        reply(InstituteVisitListResponse(list.take(call.perPage()).map { it.shown(false) }, call.pageMeta(list.size)))
    }
    route("GET", "api/v1/institute-visits/{visit}") { call ->
        val me = call.staff()
        val id = call.pathInt("visit")
        val v = data.instituteVisits.firstOrNull { it.id == id && it.user?.id == me.id } ?: fail(404, "Not found.")
        reply(InstituteVisitShowResponse(v.shown(call.located())))
    }
    route("POST", "api/v1/institute-visits") { call ->
        val me = call.requester()
        val req = call.body<CreateInstituteVisitRequest>()
        val reason = VISIT_REASONS.firstOrNull { it.value == req.reasonType } ?: fail(422, "Choose a valid reason type.")
        val to = data.institutes.firstOrNull { it.id == req.destinationInstituteId && it.id != me.instituteId }?.let { instituteRef(it.id) }
            ?: fail(422, "Choose the campus you are visiting.")
        validate(req.purpose.isNotBlank(), "Describe the purpose of your visit.")
        val date = runCatching { LocalDate.parse(req.visitDate) }.getOrNull() ?: fail(422, "Pick a valid date.")
        val (leave, back) = listOf(req.expectedDepartureTime, req.expectedReturnTime).map { t ->
            t?.let { runCatching { LocalTime.parse(it) }.getOrNull() ?: fail(422, "Pick valid times.") }
        }
        validate(leave == null || back == null || back > leave, "The return time must be after the leave time.")
        val home = instituteRef(me.instituteId)
        val id = (data.instituteVisits.maxOfOrNull { it.id } ?: 0) + 1
        val visit = InstituteVisitDto(id, "CV-%04d".format(id), reason.value, reason.label, req.purpose.trim(), visitDate = date.toString(),
            expectedDepartureAt = leave?.let { "${date}T$it" }, expectedReturnAt = back?.let { "${date}T$it" }, status = "pending",
            statusLabel = "Pending", routeLabel = "${home.name} → ${to.name}", locationRequired = me.mustShareLocationOnPass,
            originInstitute = home, stops = listOf(InstituteVisitStopDto(to, "pending")), user = userRef(me), createdAt = data.now())
        data.instituteVisits += visit
        reply(CreateInstituteVisitResponse("Campus visit requested.", visit))
    }
    route("GET", "api/v1/approvals/institute-visits") { call ->
        val me = call.approver(adminDesk = false)
        val status = call.queryOrNull("status")
        val list = data.instituteVisits.filter { decides(me, it.user?.id, data) && (status == null || it.status == status) }.sortedByDescending { it.createdAt }
        reply(InstituteVisitListResponse(list.take(call.perPage()), call.pageMeta(list.size)))
    }
    fun decideVisit(call: Call, approve: Boolean): Reply {
        val me = call.approver(adminDesk = false)
        val id = call.pathInt("visit")
        val v = data.instituteVisits.firstOrNull { it.id == id && decides(me, it.user?.id, data) } ?: fail(404, "Not found.")
        val reason = (if (approve) call.body<ApproveVisitorRequest>().approvalReason else call.body<RejectVisitorRequest>().rejectionReason)
            ?.trim()?.ifEmpty { null }
        validate(v.status == "pending", "This visit has already been decided.")
        validate(approve || reason != null, "A reason is required to reject this visit.")
        val done = data.instituteVisits.swap(v,
            if (approve) v.copy(status = "approved", statusLabel = "Approved", approvedAt = data.now(), approvalReason = reason)
            else v.copy(status = "rejected", statusLabel = "Rejected", rejectedAt = data.now(), rejectionReason = reason))
        return reply(InstituteVisitActionResponse("Campus visit ${if (approve) "approved" else "rejected"}.", done))
    }
    route("POST", "api/v1/approvals/institute-visits/{visit}/approve") { call -> decideVisit(call, approve = true) }
    route("POST", "api/v1/approvals/institute-visits/{visit}/reject") { call -> decideVisit(call, approve = false) }
}
