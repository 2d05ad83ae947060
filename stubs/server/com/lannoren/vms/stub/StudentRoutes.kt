// Part of the stand-in for the app's backend server (see StubServer.kt): the student profile, gate pass, leave and grievance endpoints.
package com.lannoren.vms.stub

import com.lannoren.vms.data.api.dto.CreateGrievanceRequest
import com.lannoren.vms.data.api.dto.CreateGrievanceResponse
import com.lannoren.vms.data.api.dto.CreateStudentGatePassRequest
import com.lannoren.vms.data.api.dto.CreateStudentGatePassResponse
import com.lannoren.vms.data.api.dto.CreateStudentLeaveRequest
import com.lannoren.vms.data.api.dto.GrievanceDto
import com.lannoren.vms.data.api.dto.GrievanceEventDto
import com.lannoren.vms.data.api.dto.GrievanceListMetaDto
import com.lannoren.vms.data.api.dto.GrievanceListResponse
import com.lannoren.vms.data.api.dto.GrievanceMetaResponse
import com.lannoren.vms.data.api.dto.GrievanceShowResponse
import com.lannoren.vms.data.api.dto.IdNameDto
import com.lannoren.vms.data.api.dto.MessageResponse
import com.lannoren.vms.data.api.dto.PaginationMeta
import com.lannoren.vms.data.api.dto.StudentGatePassActionResponse
import com.lannoren.vms.data.api.dto.StudentGatePassCategoryDto
import com.lannoren.vms.data.api.dto.StudentGatePassDto
import com.lannoren.vms.data.api.dto.StudentGatePassListResponse
import com.lannoren.vms.data.api.dto.StudentGatePassMetaResponse
import com.lannoren.vms.data.api.dto.StudentGatePassShowResponse
import com.lannoren.vms.data.api.dto.StudentGatePassStudentRefDto
import com.lannoren.vms.data.api.dto.StudentHostelDto
import com.lannoren.vms.data.api.dto.StudentLeaveDto
import com.lannoren.vms.data.api.dto.StudentLeaveListResponse
import com.lannoren.vms.data.api.dto.StudentLeaveMetaResponse
import com.lannoren.vms.data.api.dto.StudentLeaveResponse
import com.lannoren.vms.data.api.dto.StudentLeaveStudentDto
import com.lannoren.vms.data.api.dto.StudentProfileMetaResponse
import com.lannoren.vms.data.api.dto.StudentProfileResponse
import com.lannoren.vms.data.api.dto.StudentReasonTypeDto
import com.lannoren.vms.data.api.dto.UpdateEmergencyInfoRequest
import com.lannoren.vms.data.api.dto.UpdateStudentPasswordRequest
import com.lannoren.vms.data.api.dto.UpdateStudentPhotoRequest
import com.lannoren.vms.data.api.dto.UpdateStudentPhotoResponse
import com.lannoren.vms.data.api.dto.ValueLabelDto
import com.lannoren.vms.data.api.dto.WithdrawStudentGatePassRequest
import com.lannoren.vms.data.api.dto.WithdrawStudentLeaveRequest
import java.time.LocalDate
import java.time.temporal.ChronoUnit

private const val HOSTELLER = "hosteller"
private val BLOOD_GROUPS = listOf("A+", "A-", "B+", "B-", "AB+", "AB-", "O+", "O-")
private val RESIDENCE_TYPES = listOf(ValueLabelDto(HOSTELLER, "Hosteller"), ValueLabelDto("day_scholar", "Day scholar"))
private val PASS_CATEGORIES = listOf(
    StudentGatePassCategoryDto("early_exit", "Early exit", "Leave the campus before the day ends.", requiresExpectedDeparture = true),
    StudentGatePassCategoryDto("late_in", "Late entry", "Come in after the gate closes.", requiresExpectedReturn = true, recordsIn = true),
    StudentGatePassCategoryDto("in_between", "Out and back", "Step out during the day and come back.", requiresExpectedDeparture = true, recordsIn = true),
)
private val REASON_TYPES = listOf(
    StudentReasonTypeDto("medical", "Medical"), StudentReasonTypeDto("personal", "Personal", requiresExpectedReturn = true),
    StudentReasonTypeDto("official", "Official work", requiresExpectedReturn = true),
)
private val LEAVE_TYPES = listOf(ValueLabelDto("medical", "Medical Leave"), ValueLabelDto("official_duty", "Official Duty"))

/** A pending request can be withdrawn; an approved pass carries its QR code unless it must be shown with a location and none came. */
private fun StudentGatePassDto.shown(located: Boolean) = copy(
    isWithdrawable = status == "pending",
    qrBase64 = if (status == "approved" && (located || !locationRequired)) qrPng(passCode) else null,
)
private fun StudentLeaveDto.shown() = copy(isWithdrawable = status == "pending")

private fun needsHostel(a: Account) = a.residenceType == HOSTELLER && a.hostelId == null

internal fun StubServer.studentRoutes() {
    fun hostelName(a: Account) = data.hostels.firstOrNull { it.id == a.hostelId }?.name
    fun hods(a: Account) = data.accounts.filter { it.id == a.hodId }.map { IdNameDto(it.id, it.name) }
    fun rectors(a: Account) = if (a.residenceType == HOSTELLER) data.accounts.filter { it.isHostelRector }.map { IdNameDto(it.id, it.name) } else emptyList()
    fun applicant(call: Call): Account = call.student().also {
        validate(data.studentDto(it).hasCompletedEmergencyInfo, "Fill in your emergency info first.")
        validate(!needsHostel(it), "Select your hostel building first.")
    }
    fun leaveStudent(call: Call): Account = call.student().takeIf { it.leaveEnabled } ?: fail(403, "Leave requests are not enabled for your account.")
    fun hosteller(call: Call): Account = call.student().takeIf { it.residenceType == HOSTELLER } ?: fail(403, "Grievances are for hostellers.")
    fun ownPass(call: Call) = call.student().let { a -> data.studentGatePasses.firstOrNull { it.id == call.pathInt("gatepass") && it.student?.id == a.id } } ?: fail(404, "Not found.")
    fun ownLeave(call: Call) = call.student().let { a -> data.studentLeaves.firstOrNull { it.id == call.pathInt("leave") && it.student?.id == a.id } } ?: fail(404, "Not found.")
    fun perPage(call: Call) = call.queryOrNull("per_page")?.toIntOrNull() ?: 15

    route("GET", "api/v1/student/profile/meta") { call ->
        val a = call.student()
        reply(StudentProfileMetaResponse(BLOOD_GROUPS, RESIDENCE_TYPES, data.hostels.map { StudentHostelDto(it.id, it.name) }, a.hostelId))
    }
    route("PUT", "api/v1/student/profile/emergency-info") { call ->
        val a = call.student()
        val req = call.body<UpdateEmergencyInfoRequest>()
        validate(req.bloodGroup in BLOOD_GROUPS, "Pick a valid blood group.")
        validate(req.emergencyContactName.isNotBlank() && req.emergencyContactRelationship.isNotBlank(), "The emergency contact's name and relationship are required.")
        validate(req.emergencyContactPhone.length == 10 && req.emergencyContactPhone.all(Char::isDigit), "The emergency contact number must be 10 digits.")
        validate(RESIDENCE_TYPES.any { it.value == req.residenceType }, "Pick where you stay.")
        val hosteller = req.residenceType == HOSTELLER
        validate(!hosteller || data.hostels.any { it.id == req.hostelId }, "Select your hostel building.")
        validate(req.residenceAddress.isNotBlank(), "The residence address is required.")
        a.bloodGroup = req.bloodGroup; a.emergencyContactName = req.emergencyContactName; a.emergencyContactRelationship = req.emergencyContactRelationship
        a.emergencyContactPhone = req.emergencyContactPhone; a.residenceType = req.residenceType; a.residenceAddress = req.residenceAddress
        a.hostelId = if (hosteller) req.hostelId else null
        reply(StudentProfileResponse("Emergency info saved.", data.studentDto(a)))
    }
    route("POST", "api/v1/student/profile/photo") { call ->
        val a = call.student()
        a.photoUrl = storePhoto(call.body<UpdateStudentPhotoRequest>().photoData)
        reply(UpdateStudentPhotoResponse("Photo updated.", a.photoUrl))
    }
    route("POST", "api/v1/student/profile/confirm") { call ->
        val a = call.student()
        a.hasConfirmedProfile = true
        reply(StudentProfileResponse("Profile confirmed.", data.studentDto(a)))
    }
    route("PUT", "api/v1/student/profile/password") { call ->
        val req = call.body<UpdateStudentPasswordRequest>()
        changePassword(call.student(), req.currentPassword, req.password, req.passwordConfirmation)
        reply(MessageResponse("Password updated."))
    }

    route("GET", "api/v1/student/gate-passes/meta") { call ->
        val a = call.student()
        reply(StudentGatePassMetaResponse(PASS_CATEGORIES, REASON_TYPES, data.studentDto(a).hasCompletedEmergencyInfo, needsHostel(a), hods(a)))
    }
    route("GET", "api/v1/student/gate-passes") { call ->
        val a = call.student()
        val mine = data.studentGatePasses.filter { it.student?.id == a.id }.sortedByDescending { it.id }
        reply(StudentGatePassListResponse(mine.take(perPage(call)).map { it.shown(false) }, PaginationMeta(1, 1, perPage(call), mine.size)))
    }
    route("GET", "api/v1/student/gate-passes/{gatepass}") { call ->
        val p = ownPass(call)
        val names = if (p.status == "pending") data.accounts.filter { it.id == call.student().hodId }.map { it.name } else emptyList()
        reply(StudentGatePassShowResponse(p.shown(call.queryOrNull("latitude") != null), names, p.pendingStageLabel))
    }
    route("POST", "api/v1/student/gate-passes") { call ->
        val a = applicant(call)
        val req = call.body<CreateStudentGatePassRequest>()
        val category = PASS_CATEGORIES.firstOrNull { it.value == req.passCategory } ?: fail(422, "Pick a pass type.")
        val reason = REASON_TYPES.firstOrNull { it.value == req.reasonType } ?: fail(422, "Pick a reason.")
        validate(req.reasonDetail.isNotBlank(), "Describe the reason.")
        validate(!category.requiresExpectedDeparture || req.expectedDeparture != null, "Pick your expected departure time.")
        val returnRequired = category.value == "late_in" || category.value == "in_between" && reason.requiresExpectedReturn
        validate(!returnRequired || req.expectedReturn != null, "Pick your expected return time.")
        val id = (data.studentGatePasses.maxOfOrNull { it.id } ?: 0) + 1
        val pass = StudentGatePassDto(
            id = id, passCode = "SGP-%04d".format(id), passCategory = category.value, passCategoryLabel = category.label,
            reasonType = reason.value, reasonTypeLabel = reason.label, reasonDetail = req.reasonDetail.trim(), destination = req.destination,
            status = "pending", statusLabel = "Pending", pendingStageLabel = "Waiting for your HOD",
            expectedDeparture = req.expectedDeparture, expectedReturn = req.expectedReturn, locationRequired = a.mustShareLocationOnPass,
            student = StudentGatePassStudentRefDto(a.id, a.name, a.prn, data.studentDto(a).department?.name, data.studentDto(a).institute?.name),
            createdAt = data.now(),
        )
        data.studentGatePasses += pass
        reply(CreateStudentGatePassResponse("Gate pass requested.", pass.shown(false)))
    }
    route("POST", "api/v1/student/gate-passes/{gatepass}/withdraw") { call ->
        val p = ownPass(call)
        validate(p.status == "pending", "Only a pending request can be withdrawn.")
        val withdrawn = p.copy(status = "withdrawn", statusLabel = "Withdrawn", pendingStageLabel = null, withdrawnAt = data.now(),
            withdrawalReason = call.body<WithdrawStudentGatePassRequest>().reason)
        data.studentGatePasses[data.studentGatePasses.indexOf(p)] = withdrawn
        reply(StudentGatePassActionResponse("Gate pass withdrawn.", withdrawn.shown(false)))
    }

    route("GET", "api/v1/student/leaves/meta") { call ->
        val a = leaveStudent(call)
        reply(StudentLeaveMetaResponse(LEAVE_TYPES, data.studentDto(a).hasCompletedEmergencyInfo, needsHostel(a), a.residenceType == HOSTELLER, rectors(a), hods(a)))
    }
    route("GET", "api/v1/student/leaves") { call ->
        val a = leaveStudent(call)
        val mine = data.studentLeaves.filter { it.student?.id == a.id }.sortedByDescending { it.id }
        reply(StudentLeaveListResponse(mine.take(perPage(call)).map { it.shown() }, PaginationMeta(1, 1, perPage(call), mine.size)))
    }
    route("GET", "api/v1/student/leaves/{leave}") { call -> reply(StudentLeaveResponse(leave = ownLeave(call).shown())) }
    route("POST", "api/v1/student/leaves") { call ->
        val a = applicant(call).also { leaveStudent(call) }
        val req = call.body<CreateStudentLeaveRequest>()
        val type = LEAVE_TYPES.firstOrNull { it.value == req.leaveType } ?: fail(422, "Pick the type of leave.")
        val start = runCatching { LocalDate.parse(req.startDate) }.getOrElse { fail(422, "The first day is not a valid date.") }
        val end = runCatching { LocalDate.parse(req.endDate) }.getOrElse { fail(422, "The last day is not a valid date.") }
        validate(!start.isBefore(LocalDate.now()), "Leave can't start in the past.")
        validate(!end.isBefore(start), "The last day must be on or after the first day.")
        validate(req.destinationAddress.isNotBlank() && req.purposeDescription.isNotBlank(), "Say where you will stay and why.")
        val rectors = rectors(a)
        val days = ChronoUnit.DAYS.between(start, end).toInt() + 1
        val id = (data.studentLeaves.maxOfOrNull { it.id } ?: 0) + 1
        val s = data.studentDto(a)
        val leave = StudentLeaveDto(
            id = id, leaveCode = "LV-%04d".format(id), leaveType = type.value, leaveTypeLabel = type.label,
            startDate = req.startDate, endDate = req.endDate, durationLabel = if (days == 1) "1 day" else "$days days", days = days,
            destinationAddress = req.destinationAddress.trim(), purposeDescription = req.purposeDescription.trim(),
            status = "pending", statusLabel = "Pending",
            pendingStageLabel = if (rectors.isNotEmpty()) "With the hostel rector" else "With the HOD",
            pendingApproverNames = (rectors.ifEmpty { hods(a) }).map { it.name }, requiresRectorApproval = rectors.isNotEmpty(),
            student = StudentLeaveStudentDto(a.id, a.name, a.prn, a.phone, photoUrl = a.photoUrl, department = s.department?.name,
                institute = s.institute?.name, hostel = s.hostelName, residenceType = a.residenceType, bloodGroup = a.bloodGroup,
                emergencyContactName = a.emergencyContactName, emergencyContactPhone = a.emergencyContactPhone),
            createdAt = data.now(),
        )
        data.studentLeaves += leave
        reply(StudentLeaveResponse("Leave application submitted.", leave.shown()))
    }
    route("POST", "api/v1/student/leaves/{leave}/withdraw") { call ->
        val l = ownLeave(call)
        validate(l.status == "pending", "Only a pending application can be withdrawn.")
        val withdrawn = l.copy(status = "withdrawn", statusLabel = "Withdrawn", pendingStageLabel = null, pendingApproverNames = emptyList(),
            withdrawnAt = data.now(), withdrawalReason = call.body<WithdrawStudentLeaveRequest>().reason)
        data.studentLeaves[data.studentLeaves.indexOf(l)] = withdrawn
        reply(StudentLeaveResponse("Leave withdrawn.", withdrawn.shown()))
    }

    route("GET", "api/v1/student/grievances/meta") { call ->
        val a = hosteller(call)
        val note = if (a.hostelId == null) "Select your hostel building in your profile before raising a grievance." else null
        reply(GrievanceMetaResponse(data.grievanceCategories, a.hostelId != null, hostelName(a), note))
    }
    route("GET", "api/v1/student/grievances") { call ->
        val a = hosteller(call)
        val mine = data.grievances.filter { data.grievanceReporters[it.id] == a.id }.sortedByDescending { it.id }
        reply(GrievanceListResponse(mine.take(perPage(call)), GrievanceListMetaDto(total = mine.size)))
    }
    route("GET", "api/v1/student/grievances/{grievance}") { call ->
        val a = hosteller(call)
        val g = data.grievances.firstOrNull { it.id == call.pathInt("grievance") && data.grievanceReporters[it.id] == a.id } ?: fail(404, "Not found.")
        reply(GrievanceShowResponse(g, data.grievanceHistory[g.id].orEmpty().filter { it.visibleToStudent }))
    }
    route("POST", "api/v1/student/grievances") { call ->
        val a = hosteller(call)
        validate(a.hostelId != null, "Select your hostel building in your profile first.")
        val req = call.body<CreateGrievanceRequest>()
        val group = data.grievanceCategories.firstOrNull { g -> g.subcategories.any { it.id == req.hostelIssueCategoryId } }
            ?: fail(422, "Please choose what your grievance is about.")
        validate(req.title.isNotBlank() && req.description.isNotBlank(), "A title and a description are required.")
        val id = (data.grievances.maxOfOrNull { it.id } ?: 0) + 1
        val g = GrievanceDto(
            id = id, issueCode = "GRV-%04d".format(id), title = req.title.trim(), description = req.description.trim(),
            category = group.subcategories.first { it.id == req.hostelIssueCategoryId }.name, mainCategory = group.name, hostel = hostelName(a),
            status = "pending", statusLabel = "With the rector", isAnonymous = req.isAnonymous, reporter = if (req.isAnonymous) null else a.name,
            attachmentUrl = req.attachmentData?.let { storePhoto(it) }, attachmentIsImage = req.attachmentData != null, createdAt = data.now(),
        )
        data.grievances += g
        data.grievanceReporters[id] = a.id
        data.grievanceHistory[id] = mutableListOf(GrievanceEventDto(data.grievanceHistory.values.sumOf { it.size } + 1, "created", "Grievance raised",
            actor = if (req.isAnonymous) "Anonymous student" else a.name, toStatus = "pending", createdAt = data.now()))
        reply(CreateGrievanceResponse("Grievance submitted.", g))
    }
}
