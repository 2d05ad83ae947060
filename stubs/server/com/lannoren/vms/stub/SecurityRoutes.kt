// Part of the stand-in for the app's backend server (see StubServer.kt): the admin dashboard, duty roster and security leave endpoints.
package com.lannoren.vms.stub

import com.lannoren.vms.data.api.dto.AdminDashboardResponse
import com.lannoren.vms.data.api.dto.AdminDashboardStatsDto
import com.lannoren.vms.data.api.dto.CreateSecurityLeaveRequest
import com.lannoren.vms.data.api.dto.DashboardDateRangeDto
import com.lannoren.vms.data.api.dto.DashboardTrendPointDto
import com.lannoren.vms.data.api.dto.DutyLocationDto
import com.lannoren.vms.data.api.dto.DutyLocationSlotsDto
import com.lannoren.vms.data.api.dto.DutyRosterResponse
import com.lannoren.vms.data.api.dto.DutyStaffDto
import com.lannoren.vms.data.api.dto.MessageResponse
import com.lannoren.vms.data.api.dto.PaginationMeta
import com.lannoren.vms.data.api.dto.RejectVisitorRequest
import com.lannoren.vms.data.api.dto.SecurityLeaveActionResponse
import com.lannoren.vms.data.api.dto.SecurityLeaveDto
import com.lannoren.vms.data.api.dto.SecurityLeaveListResponse
import com.lannoren.vms.data.api.dto.SecurityLeaveMetaResponse
import com.lannoren.vms.data.api.dto.SecurityLeaveTypeDto
import com.lannoren.vms.data.api.dto.SecurityLeaveUserRefDto
import com.lannoren.vms.data.api.dto.VisitorStatusDistDto
import java.time.LocalDate
import java.time.format.DateTimeFormatter

private val LEAVE_TYPES = listOf(
    SecurityLeaveTypeDto("casual", "Casual leave", "CL"),
    SecurityLeaveTypeDto("sick", "Sick leave", "SL"),
    SecurityLeaveTypeDto("earned", "Earned leave", "EL"),
)
private val ROSTER_LOCATIONS = listOf(
    DutyLocationDto(1, "Main Gate", "Main Gate", DutyLocationSlotsDto(1, 1, 1), weeklyOffSlots = 1),
    DutyLocationDto(2, "Back Gate", "Back Gate", DutyLocationSlotsDto(1, 1, 0)),
)
/** The roster's posts ("<location>_<shift>"); the seeded roster moves each guard one post along a day. */
private val ROSTER_POSTS = listOf("1_shift1", "1_shift2", "1_shift3", "1_off", "2_shift1", "2_shift2")
private val DAY = DateTimeFormatter.ofPattern("d MMM yyyy")

private fun Call.securityAdmin(): Account =
    staff().also { if (it.role != "security_admin" && it.role != "admin") fail(403, "This action is unauthorized.") }

private fun Call.guard(): Account = staff().also { if (it.role !in StubData.GUARDS) fail(403, "This action is unauthorized.") }

private fun date(value: String?, name: String): LocalDate =
    runCatching { LocalDate.parse(value.orEmpty().take(10)) }.getOrElse { fail(422, "The $name is not a valid date.") }

private fun page(leaves: List<SecurityLeaveDto>, call: Call): Reply {
    val perPage = call.queryOrNull("per_page")?.toIntOrNull() ?: 15
    return reply(SecurityLeaveListResponse(leaves.sortedByDescending { it.id }.take(perPage), PaginationMeta(1, 1, perPage, leaves.size)))
}

internal fun StubServer.securityRoutes() {
    route("GET", "api/v1/dashboard/admin") { call ->
        call.securityAdmin()
        val today = LocalDate.now()
        val from = today.withDayOfMonth(1)
        val visitorDays = data.visitors.map { it.createdAt?.let { d -> date(d, "date") } }
        val passDays = data.gatePasses.map { it.createdAt?.let { d -> date(d, "date") } }
        fun trend(days: List<LocalDate?>) = (6L downTo 0L).map { today.minusDays(it) }
            .map { d -> DashboardTrendPointDto(d.format(DateTimeFormatter.ofPattern("EEE")), d.toString(), days.count { it == d }) }
        fun visitors(status: String) = data.visitors.count { it.status == status }
        reply(AdminDashboardResponse(
            dateRange = DashboardDateRangeDto(from.toString(), today.toString(), "${from.format(DAY)} – ${today.format(DAY)}"),
            stats = AdminDashboardStatsDto(
                campuses = data.institutes.size, institutes = data.institutes.size,
                users = data.accounts.count { !it.isStudent && it.isActive },
                visitorsToday = visitorDays.count { it == today }, visitorsMonth = visitorDays.count { it != null && it >= from },
                pendingVisitors = visitors("pending"), activeVisitors = data.visitors.count { it.entryAt != null && it.exitAt == null },
                gatePassesToday = passDays.count { it == today }, gatePassesMonth = passDays.count { it != null && it >= from },
            ),
            visitorTrend = trend(visitorDays), gatePassTrend = trend(passDays),
            visitorStatusDist = VisitorStatusDistDto(
                visitors("pending"), visitors("approved"), visitors("rejected"), visitors("checked_in"), visitors("checked_out"),
            ),
        ))
    }

    route("GET", "api/v1/guard-duty-roster") { call ->
        call.securityAdmin()
        val day = date(call.query["date"], "date")
        val guards = data.accounts.filter { it.role == "security" || it.role == "security_assistant" }
        val leave = data.securityLeaves.filter { it.status == "approved" && day in date(it.startDate, "date")..date(it.endDate, "date") }
        val onLeave = leave.mapNotNull { it.user?.id?.toString() }
        val assignments = guards.withIndex().filter { it.value.id.toString() !in onLeave }
            .groupBy({ ROSTER_POSTS[Math.floorMod(it.index + day.toEpochDay(), ROSTER_POSTS.size.toLong()).toInt()] }, { it.value.id.toString() })
        val past = day < LocalDate.now()
        reply(DutyRosterResponse(
            date = day.toString(), status = "published", rosterId = day.toEpochDay().toInt(), archived = past, readOnly = past,
            assignments = assignments, onLeave = onLeave, approvedLeave = onLeave,
            approvedLeaveTypes = leave.filter { it.user != null }.associate { it.user!!.id.toString() to it.leaveTypeLabel },
            locations = ROSTER_LOCATIONS, staff = guards.map { DutyStaffDto(it.id.toString(), it.name) },
        ))
    }

    route("GET", "api/v1/leave/meta") { call -> call.guard(); reply(SecurityLeaveMetaResponse(LEAVE_TYPES)) }
    route("GET", "api/v1/leave") { call ->
        val me = call.guard()
        page(data.securityLeaves.filter { it.user?.id == me.id }, call)
    }
    route("POST", "api/v1/leave") { call ->
        val me = call.guard()
        val req = call.body<CreateSecurityLeaveRequest>()
        val type = LEAVE_TYPES.firstOrNull { it.value == req.leaveType } ?: fail(422, "Choose a leave type.")
        val start = date(req.startDate, "start date")
        val end = date(req.endDate, "end date")
        validate(!end.isBefore(start), "The end date must be on or after the start date.")
        validate(req.reason.isNotBlank(), "Enter a reason.")
        val leave = SecurityLeaveDto(
            id = (data.securityLeaves.maxOfOrNull { it.id } ?: 0) + 1, startDate = start.toString(), endDate = end.toString(),
            dateRangeLabel = if (start == end) start.format(DAY) else "${start.format(DAY)} – ${end.format(DAY)}",
            leaveType = type.value, leaveTypeLabel = type.label, reason = req.reason.trim(), status = "pending", statusLabel = "Pending",
            createdAt = data.now(), user = SecurityLeaveUserRefDto(me.id, me.name, me.employeeCode),
        )
        data.securityLeaves += leave
        reply(SecurityLeaveActionResponse("Leave request submitted.", leave), 201)
    }
    route("POST", "api/v1/leave/{leave}/cancel") { call ->
        val me = call.guard()
        val i = data.securityLeaves.indexOfFirst { it.id == call.pathInt("leave") && it.user?.id == me.id }
        if (i < 0) fail(404, "Not found.")
        validate(data.securityLeaves[i].status == "pending", "Only a pending request can be cancelled.")
        data.securityLeaves[i] = data.securityLeaves[i].copy(status = "cancelled", statusLabel = "Cancelled")
        reply(MessageResponse("Leave request cancelled."))
    }

    route("GET", "api/v1/leave-approvals") { call ->
        call.securityAdmin()
        val status = call.queryOrNull("status")
        page(data.securityLeaves.filter { status == null || it.status == status }, call)
    }
    route("POST", "api/v1/leave-approvals/{leave}/approve") { call -> decide(call, "approved", "Approved") }
    route("POST", "api/v1/leave-approvals/{leave}/reject") { call ->
        decide(call, "rejected", "Rejected") {
            call.body<RejectVisitorRequest>().rejectionReason.trim().also { validate(it.isNotEmpty(), "Enter a reason for rejecting this request.") }
        }
    }
}

private fun StubServer.decide(call: Call, status: String, label: String, reason: () -> String? = { null }): Reply {
    val admin = call.securityAdmin()
    val i = data.securityLeaves.indexOfFirst { it.id == call.pathInt("leave") }
    if (i < 0) fail(404, "Not found.")
    validate(data.securityLeaves[i].status == "pending", "This request has already been decided.")
    data.securityLeaves[i] = data.securityLeaves[i].copy(status = status, statusLabel = label, approverName = admin.name, rejectionReason = reason())
    return reply(SecurityLeaveActionResponse("Leave request $status.", data.securityLeaves[i]))
}
