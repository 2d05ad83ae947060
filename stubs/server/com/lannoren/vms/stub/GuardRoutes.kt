// Part of the stand-in for the app's backend server (see StubServer.kt): the guard's visitor registration and campus presence endpoints.
package com.lannoren.vms.stub

import com.lannoren.vms.data.api.dto.CampusPresenceEmployeeItemDto
import com.lannoren.vms.data.api.dto.CampusPresenceEmployeePage
import com.lannoren.vms.data.api.dto.CampusPresenceEmployeesResponse
import com.lannoren.vms.data.api.dto.CampusPresencePage
import com.lannoren.vms.data.api.dto.CampusPresenceResponse
import com.lannoren.vms.data.api.dto.CampusPresenceStats
import com.lannoren.vms.data.api.dto.CampusPresenceVendorPage
import com.lannoren.vms.data.api.dto.CampusPresenceVendorsResponse
import com.lannoren.vms.data.api.dto.CampusPresenceVisitorItemDto
import com.lannoren.vms.data.api.dto.GuardRoles
import com.lannoren.vms.data.api.dto.HostRefDto
import com.lannoren.vms.data.api.dto.PaginationMeta
import com.lannoren.vms.data.api.dto.RegisterVisitorRequest
import com.lannoren.vms.data.api.dto.RegisterVisitorResponse
import com.lannoren.vms.data.api.dto.StaffSearchResultDto
import com.lannoren.vms.data.api.dto.VehicleRefDto
import com.lannoren.vms.data.api.dto.VisitorDto

private val PRESENCE_ROLES = StubData.GUARDS + setOf("vms_coordinator", "corporate")

internal fun StubServer.guardRoutes() {
    route("GET", "api/v1/campus-presence") { call ->
        if (call.staff().role !in PRESENCE_ROLES) fail(403, "You are not permitted to view campus presence.")
        val tab = call.queryOrNull("tab") ?: "visitors"
        val search = call.queryOrNull("search")
        val perPage = call.queryOrNull("per_page")?.toIntOrNull()?.coerceAtLeast(1) ?: 20
        fun matches(vararg fields: String?) = search == null || fields.any { it?.contains(search, ignoreCase = true) == true }
        fun meta(total: Int) = PaginationMeta(1, maxOf(1, (total + perPage - 1) / perPage), perPage, total)
        val visitors = data.visitors.filter { it.entryAt != null && it.exitAt == null }
        val employeesOut = data.gatePasses.filter { it.actualDeparture != null && it.actualReturn == null }
        val stats = CampusPresenceStats(visitors.size, data.vendorsInside.size, employeesOut.size)
        when (tab) {
            "vendors" -> {
                val rows = data.vendorsInside.filter { matches(it.vendorName, it.companyName, it.mobile, it.passCode) }
                reply(CampusPresenceVendorsResponse(tab, search, stats, CampusPresenceVendorPage(rows.take(perPage)), meta(rows.size)))
            }
            "employees" -> {
                val rows = employeesOut.filter { matches(it.user?.name, it.user?.employeeCode, it.passCode) }.map {
                    CampusPresenceEmployeeItemDto(it.id, it.passCode, it.user?.name, it.user?.employeeCode, it.user?.department, it.user?.photoUrl, it.actualDeparture)
                }
                reply(CampusPresenceEmployeesResponse(tab, search, stats, CampusPresenceEmployeePage(rows.take(perPage)), meta(rows.size)))
            }
            else -> {
                val rows = visitors.filter { matches(it.fullName, it.visitorCode, it.mobile, it.host?.name) }
                    .sortedByDescending { it.entryAt }
                    .map { CampusPresenceVisitorItemDto(it.id, it.visitorCode, it.fullName, it.mobile, it.photoUrl, it.host?.name, it.department?.name, it.entryAt) }
                reply(CampusPresenceResponse("visitors", search, stats, CampusPresencePage(rows.take(perPage)), meta(rows.size)))
            }
        }
    }

    route("GET", "api/v1/public/reference/visit-purposes", open = true) { reply(data.visitPurposes) }

    route("GET", "api/v1/reference/staff-search") { call ->
        call.staff()
        val q = call.queryOrNull("q")?.trim()
        val department = call.queryOrNull("visit_purpose_id")?.toIntOrNull()?.let { data.visitPurposeDepartments[it] }
        val hosts = data.accounts.filter { a ->
            !a.isStudent && a.isActive && a.role !in StubData.GUARDS &&
                (department == null || a.departmentId == department) &&
                (q == null || listOfNotNull(a.name, a.email, a.employeeCode, a.designation).any { it.contains(q, ignoreCase = true) })
        }
        reply(hosts.map { a ->
            val dept = data.departments.firstOrNull { it.id == a.departmentId }
            val institute = data.institutes.first { it.id == a.instituteId }
            StaffSearchResultDto(a.id, a.name, a.employeeCode, a.email, a.designation, dept?.name, dept?.id, institute.name, institute.id)
        })
    }

    route("POST", "api/v1/gate/visitors") { call ->
        val role = call.staff().role
        if (role !in StubData.GUARDS || role == GuardRoles.SECURITY) fail(403, "You are not permitted to register visitors.")
        val req = call.body<RegisterVisitorRequest>()
        validate(req.fullName.isNotBlank(), "The full name field is required.")
        validate(req.mobile.matches(Regex("[0-9]{10}")), "The mobile must be 10 digits.")
        validate(req.taluka.isNotBlank(), "The taluka field is required.")
        val photo = req.photoData ?: fail(422, "The visitor's photo is required.")
        validate(req.additionalPersons.orEmpty().size <= 3, "At most 3 additional persons may be registered.")
        validate(req.materialPhotos.orEmpty().size <= 10, "At most 10 material photos may be attached.")
        val vehicleNumber = req.vehicleRegistrationNumber?.takeIf { req.hasVehicle == true }
        validate(req.hasVehicle != true || !vehicleNumber.isNullOrBlank(), "The vehicle registration number is required.")
        val purpose = data.visitPurposes.firstOrNull { it.id == req.visitPurposeId } ?: fail(422, "The selected visit purpose is invalid.")
        val host = data.accounts.firstOrNull { it.id == req.hostUserId && !it.isStudent && it.isActive } ?: fail(422, "The selected host is invalid.")
        val id = (data.visitors.maxOfOrNull { it.id } ?: 0) + 1
        val visitor = VisitorDto(
            id = id, visitorCode = "VIS-%04d".format(id), fullName = req.fullName.trim(), additionalPersons = req.additionalPersons,
            mobile = req.mobile, photoUrl = storePhoto(photo), status = "pending", statusLabel = "Pending",
            purpose = purpose.name, hasVehicle = req.hasVehicle == true, materialDescription = req.materialDescription,
            institute = data.institutes.first { it.id == host.instituteId }, department = data.departments.firstOrNull { it.id == host.departmentId },
            host = HostRefDto(host.id, host.name, host.phone),
            vehicle = vehicleNumber?.let { VehicleRefDto("vehicle", it, req.vehiclePhotoData?.let(::storePhoto)) },
            materialPhotoUrls = req.materialPhotos?.map(::storePhoto), createdAt = data.now(),
        )
        data.visitors += visitor
        reply(RegisterVisitorResponse("Visitor registered. Waiting for ${host.name}'s approval.", visitor))
    }
}
