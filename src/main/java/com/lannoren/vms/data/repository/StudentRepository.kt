/*
 * Gives the student side its network calls and keeps AuthTokenStore in step with what the server
 * returns. Every call runs inside apiCall, so callers receive ApiResult. login stores the token,
 * name, PRN, institute and four gate flags. me, updateEmergencyInfo and confirmProfile refresh
 * those flags through cacheGates, gatePassMeta refreshes only the emergency-info flag, and logout
 * clears the store. The read-only properties read straight from AuthTokenStore, so they show
 * whatever the most recent of these calls stored.
 */
package com.lannoren.vms.data.repository

import com.lannoren.vms.data.api.StudentApi
import com.lannoren.vms.data.api.dto.CreateGrievanceRequest
import com.lannoren.vms.data.api.dto.CreateGrievanceResponse
import com.lannoren.vms.data.api.dto.CreateStudentGatePassRequest
import com.lannoren.vms.data.api.dto.CreateStudentGatePassResponse
import com.lannoren.vms.data.api.dto.CreateStudentLeaveRequest
import com.lannoren.vms.data.api.dto.ForgotPasswordRequest
import com.lannoren.vms.data.api.dto.GrievanceListResponse
import com.lannoren.vms.data.api.dto.GrievanceMetaResponse
import com.lannoren.vms.data.api.dto.GrievanceShowResponse
import com.lannoren.vms.data.api.dto.StudentDto
import com.lannoren.vms.data.api.dto.StudentGatePassActionResponse
import com.lannoren.vms.data.api.dto.StudentGatePassListResponse
import com.lannoren.vms.data.api.dto.StudentGatePassMetaResponse
import com.lannoren.vms.data.api.dto.StudentGatePassShowResponse
import com.lannoren.vms.data.api.dto.StudentLeaveListResponse
import com.lannoren.vms.data.api.dto.StudentLeaveMetaResponse
import com.lannoren.vms.data.api.dto.StudentLeaveResponse
import com.lannoren.vms.data.api.dto.StudentLoginRequest
import com.lannoren.vms.data.api.dto.StudentProfileMetaResponse
import com.lannoren.vms.data.api.dto.UpdateEmergencyInfoRequest
import com.lannoren.vms.data.api.dto.UpdateStudentPasswordRequest
import com.lannoren.vms.data.api.dto.UpdateStudentPhotoRequest
import com.lannoren.vms.data.api.dto.UpdateStudentPhotoResponse
import com.lannoren.vms.data.api.dto.WithdrawStudentGatePassRequest
import com.lannoren.vms.data.api.dto.WithdrawStudentLeaveRequest
import com.lannoren.vms.data.network.ApiResult
import com.lannoren.vms.data.network.AuthTokenStore
import com.lannoren.vms.data.network.apiCall
import com.lannoren.vms.ui.scan.ScanFix

/**
 * This value is compared exactly, case included, with StudentDto.residenceType in login and
 * cacheGates. Any other value, or null, makes isHosteller false.
 */
const val HOSTELLER_RESIDENCE_TYPE = "hosteller"

// Wraps the student APIs in ApiResult and caches the student's gate flags.
class StudentRepository(
    private val api: StudentApi,
    private val authTokenStore: AuthTokenStore
) {
    /**
     * These members hold no copies of their own. Each read goes to authTokenStore, so a value
     * changes as soon as login, cacheGates, gatePassMeta or logout writes to the store.
     */
    fun isStudentAccount(): Boolean = authTokenStore.isStudentAccount
    val studentName: String? get() = authTokenStore.userName
    val prn: String? get() = authTokenStore.prn
    val instituteName: String? get() = authTokenStore.instituteName
    val hasCompletedEmergencyInfo: Boolean get() = authTokenStore.hasCompletedEmergencyInfo
    val hasConfirmedProfile: Boolean get() = authTokenStore.hasConfirmedProfile
    val isHosteller: Boolean get() = authTokenStore.isHosteller
    val leaveEnabled: Boolean get() = authTokenStore.leaveEnabled

    /** Logs in and stores the token together with the student's cached details. */
    suspend fun login(
        identifier: String,
        password: String,
        deviceName: String
    ): ApiResult<StudentDto> {
        val result = apiCall { api.login(StudentLoginRequest(identifier, password, deviceName)) }
        // On Error the result is returned unchanged and nothing is written, so a failed login
        // leaves the store as it was.
        return when (result) {
            is ApiResult.Success -> {
                val student = result.data.student
                // The store is written before Success is returned, so the getters already reflect
                // the new student when the caller sees the result.
                authTokenStore.saveStudent(
                    token = result.data.token,
                    studentName = student.fullName,
                    prn = student.prnNo,
                    instituteName = student.institute?.name,
                    hasCompletedEmergencyInfo = student.hasCompletedEmergencyInfo,
                    hasConfirmedProfile = student.hasConfirmedProfile,
                    isHosteller = student.residenceType == HOSTELLER_RESIDENCE_TYPE,
                    leaveEnabled = student.leaveEnabled
                )
                // Only the student is passed on; the token stays in authTokenStore.
                ApiResult.Success(student)
            }
            is ApiResult.Error -> result
        }
    }

    suspend fun logout() {
        // runCatching absorbs any failure of the server logout, so the local store is still
        // cleared when that call fails.
        runCatching { api.logout() }
        authTokenStore.clear()
    }

    suspend fun me(): ApiResult<StudentDto> =
        apiCall { api.me().student }.also { cacheGates(it) }

    suspend fun profileMeta(): ApiResult<StudentProfileMetaResponse> = apiCall { api.profileMeta() }

    suspend fun updateEmergencyInfo(request: UpdateEmergencyInfoRequest): ApiResult<StudentDto> =
        apiCall { api.updateEmergencyInfo(request).student }.also { cacheGates(it) }

    suspend fun updatePassword(
        currentPassword: String,
        newPassword: String
    ): ApiResult<String> {
        // The new password fills both the second and third fields of UpdateStudentPasswordRequest,
        // so callers pass it once. On Success only the server's message string is returned.
        val result = apiCall {
            api.updatePassword(
                UpdateStudentPasswordRequest(currentPassword, newPassword, newPassword)
            )
        }
        return when (result) {
            is ApiResult.Success -> ApiResult.Success(result.data.message)
            is ApiResult.Error -> result
        }
    }

    suspend fun updatePhoto(photoDataUri: String): ApiResult<UpdateStudentPhotoResponse> =
        apiCall { api.updatePhoto(UpdateStudentPhotoRequest(photoDataUri)) }

    suspend fun confirmProfile(): ApiResult<StudentDto> =
        apiCall { api.confirmProfile().student }.also { cacheGates(it) }

    suspend fun gatePassMeta(): ApiResult<StudentGatePassMetaResponse> =
        apiCall { api.gatePassMeta() }.also {
            // Unlike cacheGates, only the emergency-info flag comes from the meta response here.
            // The confirm flag is re-sent from the store, and isHosteller and leaveEnabled are not
            // passed.
            if (it is ApiResult.Success) authTokenStore.updateStudentGates(
                hasCompletedEmergencyInfo = it.data.hasCompletedEmergencyInfo,
                // Keep the cached confirm flag.
                hasConfirmedProfile = authTokenStore.hasConfirmedProfile
            )
        }

    suspend fun myGatePasses(): ApiResult<StudentGatePassListResponse> =
        apiCall { api.myGatePasses(50) }

    /** Sends the optional scan fix's coordinates and accuracy along with the request. */
    suspend fun showGatePass(
        gatePassId: Int,
        fix: ScanFix? = null
    ): ApiResult<StudentGatePassShowResponse> =
        apiCall {
            // With no fix, all three location values are null. Otherwise accuracyMeters is
            // converted to Double before sending.
            api.showGatePass(
                gatePassId = gatePassId,
                latitude = fix?.latitude,
                longitude = fix?.longitude,
                accuracyMeters = fix?.accuracyMeters?.toDouble()
            )
        }

    suspend fun createGatePass(
        request: CreateStudentGatePassRequest
    ): ApiResult<CreateStudentGatePassResponse> = apiCall { api.createGatePass(request) }

    suspend fun withdrawGatePass(
        gatePassId: Int,
        reason: String?
    ): ApiResult<StudentGatePassActionResponse> =
        apiCall {
            // orEmpty().ifBlank { null } turns null, empty and whitespace-only reasons into null.
            // For example, "  " becomes null, while " late " is sent as " late " because it is not
            // trimmed.
            api.withdrawGatePass(gatePassId, WithdrawStudentGatePassRequest(reason.orEmpty().ifBlank { null }))
        }

    suspend fun leaveMeta(): ApiResult<StudentLeaveMetaResponse> = apiCall { api.leaveMeta() }

    suspend fun myLeaves(): ApiResult<StudentLeaveListResponse> = apiCall { api.myLeaves(50) }

    suspend fun createLeave(request: CreateStudentLeaveRequest): ApiResult<StudentLeaveResponse> =
        apiCall { api.createLeave(request) }

    suspend fun withdrawLeave(leaveId: Int, reason: String?): ApiResult<StudentLeaveResponse> =
        apiCall {
            // Applies the same blank-to-null rule as withdrawGatePass.
            api.withdrawLeave(leaveId, WithdrawStudentLeaveRequest(reason.orEmpty().ifBlank { null }))
        }

    suspend fun grievanceMeta(): ApiResult<GrievanceMetaResponse> = apiCall { api.grievanceMeta() }

    suspend fun myGrievances(): ApiResult<GrievanceListResponse> = apiCall { api.myGrievances(50) }

    suspend fun showGrievance(grievanceId: Int): ApiResult<GrievanceShowResponse> =
        apiCall { api.showGrievance(grievanceId) }

    suspend fun createGrievance(request: CreateGrievanceRequest): ApiResult<CreateGrievanceResponse> =
        apiCall { api.createGrievance(request) }

    suspend fun forgotPassword(identifier: String): ApiResult<String> {
        // The identifier is trimmed before sending, so " ab12 " goes out as "ab12". On Success
        // only the server's message is returned.
        val result = apiCall { api.forgotPassword(ForgotPasswordRequest(identifier.trim())) }
        return when (result) {
            is ApiResult.Success -> ApiResult.Success(result.data.message)
            is ApiResult.Error -> result
        }
    }

    /**
     * Used by me, updateEmergencyInfo and confirmProfile through also. On Success it writes all
     * four gate flags from the returned student, so the store matches the server's latest view.
     */
    private fun cacheGates(result: ApiResult<StudentDto>): ApiResult<StudentDto> {
        if (result is ApiResult.Success) {
            authTokenStore.updateStudentGates(
                hasCompletedEmergencyInfo = result.data.hasCompletedEmergencyInfo,
                hasConfirmedProfile = result.data.hasConfirmedProfile,
                isHosteller = result.data.residenceType == HOSTELLER_RESIDENCE_TYPE,
                leaveEnabled = result.data.leaveEnabled
            )
        }
        // The result is returned unchanged; the also callers ignore this value and keep their own.
        return result
    }
}
