// Part of the stand-in for the app's backend server (see StubServer.kt): its in-memory data and the seed.
package com.lannoren.vms.stub

import com.lannoren.vms.data.api.dto.CampusPresenceVendorItemDto
import com.lannoren.vms.data.api.dto.CapabilitiesDto
import com.lannoren.vms.data.api.dto.HostRefDto
import com.lannoren.vms.data.api.dto.EmployeeGatePassDto
import com.lannoren.vms.data.api.dto.GrievanceCategoryGroupDto
import com.lannoren.vms.data.api.dto.GrievanceDto
import com.lannoren.vms.data.api.dto.GrievanceEventDto
import com.lannoren.vms.data.api.dto.InstituteVisitDto
import com.lannoren.vms.data.api.dto.SecurityLeaveDto
import com.lannoren.vms.data.api.dto.StudentGatePassDto
import com.lannoren.vms.data.api.dto.StudentLeaveDto
import com.lannoren.vms.data.api.dto.VisitorDto
import com.lannoren.vms.data.api.dto.IdNameDto
import com.lannoren.vms.data.api.dto.StudentDto
import com.lannoren.vms.data.api.dto.UserDto
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

/** A staff or student account; the capability flags follow the backend's names. */
data class Account(
    val id: Int,
    var name: String,
    var email: String,
    var password: String,
    val role: String,
    val roleLabel: String,
    var phone: String? = null,
    val employeeCode: String? = null,
    var designation: String? = null,
    var isActive: Boolean = true,
    var mustChangePassword: Boolean = false,
    val instituteId: Int = 1,
    val departmentId: Int? = 1,
    val permissions: List<String> = emptyList(),
    val canApproveGatePasses: Boolean = false,
    val canApproveVisitors: Boolean = false,
    val canApproveStudentGatePasses: Boolean = false,
    val canApproveStudentLeaves: Boolean = false,
    val isHostelRector: Boolean = false,
    val canAccessGrievanceInbox: Boolean = false,
    val mustShareLocationOnPass: Boolean = false,
    var photoUrl: String? = null,
    // students
    val isStudent: Boolean = false,
    val prn: String? = null,
    var residenceType: String? = null,
    var hostelId: Int? = null,
    var bloodGroup: String? = null,
    var emergencyContactName: String? = null,
    var emergencyContactRelationship: String? = null,
    var emergencyContactPhone: String? = null,
    var residenceAddress: String? = null,
    var hasConfirmedProfile: Boolean = false,
    var leaveEnabled: Boolean = true,
    val hodId: Int? = null,
)

class StubData {
    val institutes = listOf(IdNameDto(1, "Lannoren Institute of Technology"), IdNameDto(2, "Lannoren School of Management"))
    val departments = listOf(IdNameDto(1, "Computer Engineering"), IdNameDto(2, "Administration"), IdNameDto(3, "Security"))
    val hostels = listOf(IdNameDto(1, "North Hostel"), IdNameDto(2, "South Hostel"))
    val visitPurposes = listOf(IdNameDto(1, "Meeting"), IdNameDto(2, "Admission enquiry"), IdNameDto(3, "Interview"), IdNameDto(4, "Delivery"))
    /** A purpose served by one department only: its hosts come from there. */
    val visitPurposeDepartments = mapOf(2 to 2)
    val grievanceCategories = listOf(
        GrievanceCategoryGroupDto(1, "Mess and food", listOf(IdNameDto(11, "Food quality"), IdNameDto(12, "Mess timings"))),
        GrievanceCategoryGroupDto(2, "Rooms and maintenance", listOf(IdNameDto(21, "Electrical"), IdNameDto(22, "Plumbing"), IdNameDto(23, "Furniture"))),
    )
    /** grievance category group id -> the accounts that own it (a rector forwards to them) */
    val grievanceOwners = mapOf(1 to listOf(11), 2 to listOf(11))

    val accounts = mutableListOf(
        Account(1, "Sunil Pawar", "guard@lannoren.test", "guard123", "security", "Security", phone = "9000000001", employeeCode = "SEC-01", departmentId = 3),
        Account(2, "Ravi Kale", "assistant@lannoren.test", "assist123", "security_assistant", "Security Assistant", employeeCode = "SEC-02", departmentId = 3),
        Account(3, "Meera Joshi", "secadmin@lannoren.test", "secadmin123", "security_admin", "Security Admin", employeeCode = "SEC-03", departmentId = 3),
        Account(4, "Arun Desai", "admin@lannoren.test", "admin123", "admin", "Administrator", employeeCode = "ADM-01", departmentId = 2),
        Account(5, "Priya Shah", "staff@lannoren.test", "staff123", "staff", "Staff", phone = "9000000005", employeeCode = "EMP-05",
            designation = "Assistant Professor", permissions = listOf("request_gate_pass"), mustShareLocationOnPass = true),
        Account(6, "Vikram Rao", "hod@lannoren.test", "hod123", "staff", "Staff", employeeCode = "EMP-06", designation = "Head of Department",
            permissions = listOf("request_gate_pass"), canApproveGatePasses = true, canApproveStudentGatePasses = true, canApproveStudentLeaves = true),
        Account(7, "Kavita Nair", "coordinator@lannoren.test", "coord123", "vms_coordinator", "VMS Coordinator", employeeCode = "CRD-07",
            departmentId = 2, canApproveVisitors = true, canApproveGatePasses = true),
        Account(8, "Rahul Mehta", "corporate@lannoren.test", "corp123", "corporate", "Corporate", employeeCode = "COR-08", departmentId = 2),
        Account(9, "Anita Kulkarni", "rector@lannoren.test", "rector123", "staff", "Staff", employeeCode = "EMP-09", designation = "Hostel Rector",
            isHostelRector = true, canAccessGrievanceInbox = true),
        Account(10, "Neha Patil", "newstaff@lannoren.test", "welcome123", "staff", "Staff", employeeCode = "EMP-10", mustChangePassword = true,
            permissions = listOf("request_gate_pass")),
        Account(11, "Suresh Gaikwad", "estate@lannoren.test", "estate123", "staff", "Staff", employeeCode = "EMP-11", designation = "Estate Manager",
            canAccessGrievanceInbox = true),
        Account(101, "Aarav Jadhav", "aarav@students.lannoren.test", "student123", "student", "Student", isStudent = true, prn = "PRN1001",
            residenceType = "hosteller", hostelId = 1, hodId = 6),
        Account(102, "Isha Deshmukh", "isha@students.lannoren.test", "student123", "student", "Student", isStudent = true, prn = "PRN1002",
            residenceType = "day_scholar", hodId = 6),
    )

    /** token -> account id */
    val tokens = mutableMapOf<String, Int>()
    /** account id -> device tokens registered for push */
    val deviceTokens = mutableMapOf<Int, MutableSet<String>>()
    /** identifiers that asked for a password reset */
    val passwordResetRequests = mutableListOf<String>()
    val photos = mutableMapOf<String, ByteArray>()

    // Records shared by several features, kept as the app's own DTOs.
    val visitors = mutableListOf(
        VisitorDto(1, "VIS-0001", "Rohan Kulkarni", mobile = "9811111111", status = "checked_in", statusLabel = "Checked in",
            purpose = "Meeting", institute = institutes[0], department = departments[0], host = HostRefDto(5, "Priya Shah"),
            approvedAt = now(), entryAt = now(), createdAt = now()),
        VisitorDto(2, "VIS-0002", "Sneha Gaikwad", mobile = "9822222222", status = "checked_in", statusLabel = "Checked in",
            purpose = "Interview", institute = institutes[0], department = departments[0], host = HostRefDto(6, "Vikram Rao"),
            approvedAt = now(), entryAt = now(), createdAt = now()),
        VisitorDto(3, "VIS-0003", "Nikhil Sawant", mobile = "9800000001", status = "pending", statusLabel = "Pending", purpose = "Meeting",
            host = HostRefDto(5, "Priya Shah"), institute = institutes[0], createdAt = now()),
        VisitorDto(4, "VIS-0004", "Pooja Menon", mobile = "9800000002", status = "pending", statusLabel = "Pending", purpose = "Interview",
            host = HostRefDto(6, "Vikram Rao"), institute = institutes[0], createdAt = now()),
    )
    /** Vendors inside the campus now (the backend's vendor desk logs them; the app only lists them). */
    val vendorsInside = mutableListOf(CampusPresenceVendorItemDto(1, "VEN-0001", "Mahesh More", "Ganesh Caterers", "9833333333", inTime = now()))
    val gatePasses = mutableListOf<EmployeeGatePassDto>()
    /** gate pass id -> the reason sent with its withdrawal (EmployeeGatePassDto has no field for it) */
    val gatePassWithdrawalReasons = mutableMapOf<Int, String?>()
    val instituteVisits = mutableListOf<InstituteVisitDto>()
    val studentGatePasses = mutableListOf<StudentGatePassDto>()
    val studentLeaves = mutableListOf<StudentLeaveDto>()
    val grievances = mutableListOf<GrievanceDto>()
    /** grievance id -> the student who raised it (kept even when the grievance is anonymous) */
    val grievanceReporters = mutableMapOf<Int, Int>()
    /** grievance id -> its history, oldest first */
    val grievanceHistory = mutableMapOf<Int, MutableList<GrievanceEventDto>>()
    val securityLeaves = mutableListOf<SecurityLeaveDto>()
    private var nextTokenId = 1

    fun issueToken(account: Account): String = "t${nextTokenId++}-${account.id}-${System.nanoTime()}".also { tokens[it] = account.id }

    fun account(id: Int): Account = accounts.firstOrNull { it.id == id } ?: fail(404, "Not found.")

    fun now(): String = LocalDateTime.now().format(DateTimeFormatter.ISO_LOCAL_DATE_TIME)

    fun userDto(a: Account) = UserDto(
        id = a.id, name = a.name, email = a.email, phone = a.phone, role = a.role, roleLabel = a.roleLabel,
        employeeCode = a.employeeCode, designation = a.designation, photoUrl = a.photoUrl, isActive = a.isActive,
        mustChangePassword = a.mustChangePassword, requiresGatePass = "request_gate_pass" in a.permissions,
        institute = institutes.first { it.id == a.instituteId }, department = departments.firstOrNull { it.id == a.departmentId },
        permissions = a.permissions,
        capabilities = CapabilitiesDto(
            canScanVisitorQr = a.role in GUARDS, mustShareLocationOnPass = a.mustShareLocationOnPass, canScanEmployeeQr = a.role in GUARDS,
            canApproveVisitors = a.canApproveVisitors, canApproveGatePasses = a.canApproveGatePasses, hasUrgentApproval = false,
            canApproveStudentGatePasses = a.canApproveStudentGatePasses, canApproveStudentLeaves = a.canApproveStudentLeaves,
            isHostelRector = a.isHostelRector, canAccessGrievanceInbox = a.canAccessGrievanceInbox,
        ),
    )

    fun studentDto(a: Account) = StudentDto(
        id = a.id, fullName = a.name, prnNo = a.prn, program = "B.Tech", email = a.email, phone = a.phone, photoUrl = a.photoUrl,
        institute = institutes.first { it.id == a.instituteId }, department = departments.firstOrNull { it.id == a.departmentId },
        bloodGroup = a.bloodGroup, emergencyContactName = a.emergencyContactName,
        emergencyContactRelationship = a.emergencyContactRelationship, emergencyContactPhone = a.emergencyContactPhone,
        residenceType = a.residenceType, residenceAddress = a.residenceAddress, hostelId = a.hostelId,
        hostelName = hostels.firstOrNull { it.id == a.hostelId }?.name,
        hasCompletedEmergencyInfo = a.bloodGroup != null && a.emergencyContactPhone != null,
        hasConfirmedProfile = a.hasConfirmedProfile, isActive = a.isActive, leaveEnabled = a.leaveEnabled,
    )

    companion object {
        val GUARDS = setOf("security", "security_assistant", "security_admin", "admin")
    }
}
