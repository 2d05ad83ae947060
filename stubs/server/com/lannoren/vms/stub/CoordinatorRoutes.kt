// Part of the stand-in for the app's backend server (see StubServer.kt): the help, visitor approvals desk and user management endpoints.
package com.lannoren.vms.stub

import com.lannoren.vms.data.api.dto.AdminVisitorApprovalListResponse
import com.lannoren.vms.data.api.dto.AdminVisitorApprovalStatsDto
import com.lannoren.vms.data.api.dto.BulkApproveVisitorsRequest
import com.lannoren.vms.data.api.dto.BulkApproveVisitorsResponse
import com.lannoren.vms.data.api.dto.CoordinatorRoles
import com.lannoren.vms.data.api.dto.HelpContentResponse
import com.lannoren.vms.data.api.dto.IdNameDto
import com.lannoren.vms.data.api.dto.PaginationMeta
import com.lannoren.vms.data.api.dto.RejectVisitorRequest
import com.lannoren.vms.data.api.dto.ResetPasswordRequest
import com.lannoren.vms.data.api.dto.StaffRoles
import com.lannoren.vms.data.api.dto.UpdateUserRequest
import com.lannoren.vms.data.api.dto.UserActionResponse
import com.lannoren.vms.data.api.dto.UserListResponse
import com.lannoren.vms.data.api.dto.UserShowResponse
import com.lannoren.vms.data.api.dto.UserSummaryDto
import com.lannoren.vms.data.api.dto.VisitorActionResponse
import java.time.LocalDate

private const val HELP_HTML = "<h2>Using VMS Gate</h2>" +
    "<p>Visitors are registered at the gate and wait for the staff member they meet to approve them.</p>" +
    "<ul><li>Approve or reject your visitors under <b>My visitors</b>.</li>" +
    "<li>Request a gate pass before leaving the campus during duty hours.</li></ul>" +
    "<p>For anything else, call the security office on extension 100.</p>"

internal fun StubServer.coordinatorRoutes() {
    route("GET", "api/v1/help") { call ->
        call.staff()
        reply(HelpContentResponse(HELP_HTML))
    }

    route("GET", "api/v1/admin/visitor-approvals") { call ->
        desk(call)
        val status = call.queryOrNull("status")
        val search = call.queryOrNull("search")
        val perPage = call.queryOrNull("per_page")?.toIntOrNull() ?: 30
        val rows = data.visitors
            .filter { status == null || it.status == status }
            .filter { v -> search == null || listOfNotNull(v.fullName, v.visitorCode, v.mobile, v.host?.name).any { it.contains(search, true) } }
            .sortedByDescending { it.id }
        val today = LocalDate.now().toString()
        val stats = AdminVisitorApprovalStatsDto(
            pending = data.visitors.count { it.status == "pending" },
            today = data.visitors.count { it.createdAt?.startsWith(today) == true },
            onCampus = data.visitors.count { it.entryAt != null && it.exitAt == null },
        )
        reply(AdminVisitorApprovalListResponse(rows.take(perPage), stats, PaginationMeta(1, 1, perPage, rows.size)))
    }
    route("POST", "api/v1/admin/visitor-approvals/bulk-approve") { call ->
        val a = desk(call)
        val req = call.body<BulkApproveVisitorsRequest>()
        validate(req.ids.isNotEmpty(), "Select at least one visitor.")
        val pending = data.visitors.withIndex().filter { it.value.id in req.ids && it.value.status == "pending" }
        pending.forEach { (i, v) ->
            data.visitors[i] = v.copy(status = "approved", statusLabel = "Approved", approvedAt = data.now(),
                approvalReason = req.approvalReason?.ifBlank { null }, approver = IdNameDto(a.id, a.name))
        }
        reply(BulkApproveVisitorsResponse("${pending.size} visitor(s) approved.", pending.size, req.ids.size - pending.size))
    }
    route("POST", "api/v1/admin/visitor-approvals/{visitor}/reject") { call ->
        desk(call)
        val reason = call.body<RejectVisitorRequest>().rejectionReason.trim()
        validate(reason.isNotEmpty(), "Enter a reason for rejecting this visitor.")
        val i = data.visitors.indexOfFirst { it.id == call.pathInt("visitor") }
        if (i < 0) fail(404, "Not found.")
        validate(data.visitors[i].status == "pending", "Only pending visitors can be rejected.")
        data.visitors[i] = data.visitors[i].copy(status = "rejected", statusLabel = "Rejected", rejectedAt = data.now(), rejectionReason = reason)
        reply(VisitorActionResponse("Visitor rejected.", data.visitors[i]))
    }

    route("GET", "api/v1/users") { call ->
        val me = manager(call)
        val search = call.queryOrNull("search")
        val status = call.queryOrNull("status")
        val perPage = call.queryOrNull("per_page")?.toIntOrNull() ?: 50
        val rows = data.accounts
            .filter { it.role in StaffRoles.supported && it.instituteId == me.instituteId }
            .filter { status == null || it.isActive == (status == "active") }
            .filter { u -> search == null || listOfNotNull(u.name, u.email, u.phone, u.employeeCode).any { it.contains(search, true) } }
        reply(UserListResponse(rows.take(perPage).map(::summary), PaginationMeta(1, 1, perPage, rows.size)))
    }
    route("GET", "api/v1/users/{user}") { call -> reply(UserShowResponse(summary(managed(call)))) }
    route("PUT", "api/v1/users/{user}") { call ->
        val u = managed(call)
        val req = call.body<UpdateUserRequest>()
        validate(req.name.isNotBlank(), "The name is required.")
        validate(req.email.contains('@'), "Enter a valid email address.")
        validate(data.accounts.none { it !== u && it.email.equals(req.email.trim(), true) }, "That email is already taken.")
        u.name = req.name.trim(); u.email = req.email.trim(); u.phone = req.phone?.ifBlank { null }
        u.designation = req.designation?.ifBlank { null }; u.isActive = req.isActive
        reply(UserActionResponse("Staff member updated.", summary(u)))
    }
    route("POST", "api/v1/users/{user}/toggle-active") { call ->
        val u = managed(call)
        u.isActive = !u.isActive
        reply(UserActionResponse(if (u.isActive) "Account activated." else "Account deactivated.", summary(u)))
    }
    route("POST", "api/v1/users/{user}/reset-password") { call ->
        val u = managed(call)
        val password = call.body<ResetPasswordRequest>().password
        validate(password.length >= 8, "The password must be at least 8 characters.")
        u.password = password
        reply(UserActionResponse("Password reset.", summary(u)))
    }
}

/** The desk is for accounts that may approve visitors on the institute's behalf. */
private fun desk(call: Call): Account = call.staff().takeIf { it.canApproveVisitors } ?: fail(403, "This action is unauthorized.")

private fun manager(call: Call): Account = call.staff().takeIf { it.role in CoordinatorRoles.supported } ?: fail(403, "This action is unauthorized.")

private fun StubServer.managed(call: Call): Account {
    val me = manager(call)
    return data.account(call.pathInt("user")).takeIf { it.role in StaffRoles.supported && it.instituteId == me.instituteId }
        ?: fail(404, "Not found.")
}

private fun summary(a: Account) = UserSummaryDto(a.id, a.name, a.email, a.phone, a.designation, a.isActive, a.roleLabel)
