// Part of the stand-in for the app's backend server (see StubServer.kt): the grievance inbox and student approval desk endpoints.
package com.lannoren.vms.stub

import com.lannoren.vms.data.api.dto.GrievanceActionResponse
import com.lannoren.vms.data.api.dto.GrievanceCommentRequest
import com.lannoren.vms.data.api.dto.GrievanceDto
import com.lannoren.vms.data.api.dto.GrievanceEventDto
import com.lannoren.vms.data.api.dto.GrievanceForwardRequest
import com.lannoren.vms.data.api.dto.GrievanceListMetaDto
import com.lannoren.vms.data.api.dto.GrievanceListResponse
import com.lannoren.vms.data.api.dto.GrievanceShowResponse
import com.lannoren.vms.data.api.dto.GrievanceStatusRequest
import com.lannoren.vms.data.api.dto.IdNameDto
import com.lannoren.vms.data.api.dto.PaginationMeta
import com.lannoren.vms.data.api.dto.StudentApprovalDecisionRequest
import com.lannoren.vms.data.api.dto.StudentApprovalGatePassListResponse
import com.lannoren.vms.data.api.dto.StudentApprovalGatePassResponse
import com.lannoren.vms.data.api.dto.StudentLeaveDto
import com.lannoren.vms.data.api.dto.StudentLeaveListResponse
import com.lannoren.vms.data.api.dto.StudentLeaveResponse
import com.lannoren.vms.data.api.dto.ValueLabelDto

private val STATUSES = listOf(
    ValueLabelDto("pending", "With the rector"), ValueLabelDto("forwarded", "With the owner"),
    ValueLabelDto("in_progress", "In progress"), ValueLabelDto("resolved", "Resolved"),
)
/** The statuses an inbox user may move a grievance to; the others follow from raising and forwarding. */
private val MOVES = STATUSES.drop(2)

private fun label(status: String) = STATUSES.first { it.value == status }.label

private fun <T> MutableList<T>.replace(old: T, new: T): T = new.also { this[indexOf(old)] = it }

/** `status=pending` keeps what awaits a decision, `decided` the rest; anything else keeps all. */
private fun <T> List<T>.byStatus(call: Call, pending: (T) -> Boolean) = when (call.queryOrNull("status")) {
    "pending" -> filter(pending)
    "decided" -> filterNot(pending)
    else -> this
}

/** The decision's reason: the rejection reason when [rejecting] (always required), else the approval reason. */
private fun reason(call: Call, rejecting: Boolean, required: Boolean): String? {
    val req = call.body<StudentApprovalDecisionRequest>()
    val r = (if (rejecting) req.rejectionReason else req.approvalReason)?.trim()?.takeIf { it.isNotEmpty() }
    validate(!(rejecting || required) || r != null, if (rejecting) "Please give a reason for rejecting." else "Please say why you approve for the assigned approver.")
    return r
}

internal fun StubServer.grievanceRoutes() {
    fun owners(g: GrievanceDto) =
        data.grievanceOwners[data.grievanceCategories.firstOrNull { it.name == g.mainCategory }?.id].orEmpty().map { data.account(it) }
    fun isRector(a: Account, g: GrievanceDto) = a.isHostelRector && (a.hostelId == null || g.hostel == data.hostels.firstOrNull { it.id == a.hostelId }?.name)
    fun isOwner(a: Account, g: GrievanceDto) = g.forwardedAt != null && owners(g).any { it.id == a.id }
    fun inbox(call: Call) = call.staff().takeIf { it.canAccessGrievanceInbox } ?: fail(403, "This inbox is for hostel rectors and grievance category owners.")
    fun grievance(call: Call, a: Account) =
        data.grievances.firstOrNull { it.id == call.pathInt("grievance") && (isRector(a, it) || isOwner(a, it)) } ?: fail(404, "Not found.")
    fun history(g: GrievanceDto) = data.grievanceHistory.getOrPut(g.id) { mutableListOf() }
    fun record(a: Account, g: GrievanceDto, action: String, title: String, comment: String?, visible: Boolean, to: String? = null) {
        history(g) += GrievanceEventDto(data.grievanceHistory.values.sumOf { it.size } + 1, action, title, a.name, comment,
            fromStatus = g.status, toStatus = to, visibleToStudent = visible, createdAt = data.now())
    }
    fun acted(message: String, g: GrievanceDto) = reply(GrievanceActionResponse(message, g, history(g)))

    route("GET", "api/v1/grievances") { call ->
        val a = inbox(call)
        val hostel = call.queryOrNull("hostel_id")?.toIntOrNull()?.let { id -> data.hostels.firstOrNull { it.id == id }?.name ?: "" }
        val search = call.queryOrNull("search")
        val found = data.grievances.filter { g ->
            (isRector(a, g) || isOwner(a, g)) && call.queryOrNull("status").let { it == null || it == g.status } &&
                (hostel == null || g.hostel == hostel) &&
                (search == null || listOfNotNull(g.issueCode, g.title, g.reporter).any { it.contains(search, ignoreCase = true) })
        }.sortedByDescending { it.id }
        val meta = GrievanceListMetaDto(total = found.size, isRector = a.isHostelRector, isCategoryOwner = data.grievanceOwners.values.any { a.id in it })
        reply(GrievanceListResponse(found.take(call.queryOrNull("per_page")?.toIntOrNull() ?: 15), meta))
    }
    route("GET", "api/v1/grievances/{grievance}") { call ->
        val a = inbox(call)
        val g = grievance(call, a)
        reply(GrievanceShowResponse(g, history(g), owners(g).map { IdNameDto(it.id, it.name) }, isRector(a, g) && g.status == "pending", MOVES))
    }
    route("POST", "api/v1/grievances/{grievance}/forward") { call ->
        val a = inbox(call)
        val g = grievance(call, a)
        validate(isRector(a, g) && g.status == "pending", "Only the rector can forward a grievance that is still with them.")
        val names = owners(g).joinToString(", ") { it.name }
        validate(names.isNotEmpty(), "This category has no owner yet.")
        val note = call.body<GrievanceForwardRequest>().comment
        validate(note.isNotBlank(), "Add a note for the category owners.")
        record(a, g, "forwarded", "Forwarded to $names", note, visible = false, to = "forwarded")
        acted("Forwarded to $names.", data.grievances.replace(g, g.copy(status = "forwarded", statusLabel = label("forwarded"), assignedTo = names, forwardedAt = data.now())))
    }
    route("POST", "api/v1/grievances/{grievance}/status") { call ->
        val a = inbox(call)
        val g = grievance(call, a)
        val req = call.body<GrievanceStatusRequest>()
        validate(MOVES.any { it.value == req.status }, "Pick a valid status.")
        record(a, g, "status_changed", "Moved to ${label(req.status)}", req.comment, visible = true, to = req.status)
        val resolved = req.status == "resolved"
        acted("Moved to ${label(req.status)}.", data.grievances.replace(g, g.copy(status = req.status, statusLabel = label(req.status), isOpen = !resolved,
            resolvedAt = if (resolved) data.now() else g.resolvedAt)))
    }
    route("POST", "api/v1/grievances/{grievance}/comment") { call ->
        val a = inbox(call)
        val g = grievance(call, a)
        val req = call.body<GrievanceCommentRequest>()
        validate(req.comment.isNotBlank(), "Write a comment first.")
        record(a, g, "comment", if (req.visibleToStudent) "Comment" else "Staff note", req.comment, req.visibleToStudent)
        acted("Comment added.", g)
    }

    // Student approval desks: leaves that need no rector or that the rector approved go to an HOD, hostel leaves to the
    // rector first, student gate passes to an approver. Someone other than the student's own HOD must give a reason to approve.
    fun onBehalf(a: Account, studentId: Int?) = studentId?.let { data.account(it).hodId } != a.id
    fun desk(call: Call, allowed: (Account) -> Boolean) = call.staff().takeIf(allowed) ?: fail(403, "You are not an approver for this desk.")
    fun perPage(call: Call) = call.queryOrNull("per_page")?.toIntOrNull() ?: 15
    fun atHod(l: StudentLeaveDto) = !l.requiresRectorApproval || l.rectorApprovedAt != null
    fun atRector(l: StudentLeaveDto) = l.requiresRectorApproval && l.status == "pending" && l.rectorApprovedAt == null
    fun hodView(a: Account, l: StudentLeaveDto) = l.copy(canDecide = l.status == "pending", requiresApprovalReason = onBehalf(a, l.student?.id))
    fun leaves(call: Call, list: List<StudentLeaveDto>) =
        reply(StudentLeaveListResponse(list.sortedByDescending { it.id }.take(perPage(call)), PaginationMeta(1, 1, perPage(call), list.size)))
    fun leave(call: Call, at: (StudentLeaveDto) -> Boolean) =
        data.studentLeaves.firstOrNull { it.id == call.pathInt("id") && at(it) } ?: fail(404, "Not found.")

    route("GET", "api/v1/approvals/student-leaves") { call ->
        val a = desk(call) { it.canApproveStudentLeaves }
        leaves(call, data.studentLeaves.filter(::atHod).byStatus(call) { it.status == "pending" }.map { hodView(a, it) })
    }
    route("POST", "api/v1/approvals/student-leaves/{id}/approve") { call ->
        val a = desk(call) { it.canApproveStudentLeaves }
        val l = leave(call) { atHod(it) && it.status == "pending" }
        val why = reason(call, rejecting = false, required = onBehalf(a, l.student?.id))
        val done = data.studentLeaves.replace(l, l.copy(status = "approved", statusLabel = "Approved", pendingStageLabel = null,
            pendingApproverNames = emptyList(), approvedAt = data.now(), approverName = a.name, approvalReason = why))
        reply(StudentLeaveResponse("Leave approved.", hodView(a, done)))
    }
    route("POST", "api/v1/approvals/student-leaves/{id}/reject") { call ->
        val a = desk(call) { it.canApproveStudentLeaves }
        val l = leave(call) { atHod(it) && it.status == "pending" }
        val done = data.studentLeaves.replace(l, l.copy(status = "rejected", statusLabel = "Rejected", pendingStageLabel = null,
            pendingApproverNames = emptyList(), rejectedAt = data.now(), rejectionReason = reason(call, rejecting = true, required = true)))
        reply(StudentLeaveResponse("Leave rejected.", hodView(a, done)))
    }

    route("GET", "api/v1/approvals/hostel-leaves") { call ->
        desk(call) { it.isHostelRector }
        leaves(call, data.studentLeaves.filter { it.requiresRectorApproval }.byStatus(call, ::atRector).map { it.copy(canDecide = atRector(it)) })
    }
    route("POST", "api/v1/approvals/hostel-leaves/{id}/approve") { call ->
        val a = desk(call) { it.isHostelRector }
        val l = leave(call, ::atRector)
        val hods = data.accounts.filter { it.id == l.student?.id?.let { s -> data.account(s).hodId } }.map { it.name }
        val done = data.studentLeaves.replace(l, l.copy(rectorApprovedAt = data.now(), rectorApproverName = a.name,
            pendingStageLabel = "With the HOD", pendingApproverNames = hods))
        reply(StudentLeaveResponse("Leave approved; it goes to the HOD.", done))
    }
    route("POST", "api/v1/approvals/hostel-leaves/{id}/reject") { call ->
        desk(call) { it.isHostelRector }
        val l = leave(call, ::atRector)
        val why = reason(call, rejecting = true, required = true)
        val done = data.studentLeaves.replace(l, l.copy(status = "rejected", statusLabel = "Rejected", pendingStageLabel = null,
            pendingApproverNames = emptyList(), rectorRejectedAt = data.now(), rectorRejectionReason = why, rejectionReason = why))
        reply(StudentLeaveResponse("Leave rejected.", done))
    }

    route("GET", "api/v1/approvals/student-gate-passes") { call ->
        val a = desk(call) { it.canApproveStudentGatePasses }
        val list = data.studentGatePasses.byStatus(call) { it.status == "pending" }.sortedByDescending { it.id }
            .map { it.copy(canDecide = it.status == "pending", requiresApprovalReason = onBehalf(a, it.student?.id)) }
        reply(StudentApprovalGatePassListResponse(list.take(perPage(call)), PaginationMeta(1, 1, perPage(call), list.size)))
    }
    route("POST", "api/v1/approvals/student-gate-passes/{id}/{decision}") { call ->
        val a = desk(call) { it.canApproveStudentGatePasses }
        val p = data.studentGatePasses.firstOrNull { it.id == call.pathInt("id") && it.status == "pending" } ?: fail(404, "Not found.")
        val done = when (call.path["decision"]) {
            "approve" -> p.copy(status = "approved", statusLabel = "Approved", approvedAt = data.now(), approver = IdNameDto(a.id, a.name),
                approvalReason = reason(call, rejecting = false, required = onBehalf(a, p.student?.id)))
            "reject" -> p.copy(status = "rejected", statusLabel = "Rejected", rejectedAt = data.now(), approver = IdNameDto(a.id, a.name),
                rejectionReason = reason(call, rejecting = true, required = true))
            else -> fail(404, "Not found.")
        }.copy(pendingStageLabel = null)
        reply(StudentApprovalGatePassResponse("Gate pass ${done.statusLabel.lowercase()}.", data.studentGatePasses.replace(p, done)))
    }
}
