/*
 * Declares every Retrofit call the student side makes, grouped by path prefix: auth, leaves, gate
 * passes, grievances and profile. Most groups share one shape: a meta GET, a list, a detail GET
 * and a create POST. Leaves and gate passes also have a withdraw call. Leave calls return
 * StudentLeaveResponse for show, create and withdraw alike, while gate passes and grievances use
 * separate response types per action. Each call suspends and returns the decoded body, or throws
 * on a non-2xx status.
 */
package com.lannoren.vms.data.api

import com.lannoren.vms.data.api.dto.CreateGrievanceRequest
import com.lannoren.vms.data.api.dto.CreateGrievanceResponse
import com.lannoren.vms.data.api.dto.CreateStudentGatePassRequest
import com.lannoren.vms.data.api.dto.CreateStudentGatePassResponse
import com.lannoren.vms.data.api.dto.CreateStudentLeaveRequest
import com.lannoren.vms.data.api.dto.ForgotPasswordRequest
import com.lannoren.vms.data.api.dto.GrievanceListResponse
import com.lannoren.vms.data.api.dto.GrievanceMetaResponse
import com.lannoren.vms.data.api.dto.GrievanceShowResponse
import com.lannoren.vms.data.api.dto.MessageResponse
import com.lannoren.vms.data.api.dto.StudentGatePassActionResponse
import com.lannoren.vms.data.api.dto.StudentGatePassListResponse
import com.lannoren.vms.data.api.dto.StudentGatePassMetaResponse
import com.lannoren.vms.data.api.dto.StudentGatePassShowResponse
import com.lannoren.vms.data.api.dto.StudentLeaveListResponse
import com.lannoren.vms.data.api.dto.StudentLeaveMetaResponse
import com.lannoren.vms.data.api.dto.StudentLeaveResponse
import com.lannoren.vms.data.api.dto.StudentLoginRequest
import com.lannoren.vms.data.api.dto.StudentLoginResponse
import com.lannoren.vms.data.api.dto.StudentMeResponse
import com.lannoren.vms.data.api.dto.StudentProfileMetaResponse
import com.lannoren.vms.data.api.dto.StudentProfileResponse
import com.lannoren.vms.data.api.dto.UpdateEmergencyInfoRequest
import com.lannoren.vms.data.api.dto.UpdateStudentPasswordRequest
import com.lannoren.vms.data.api.dto.UpdateStudentPhotoRequest
import com.lannoren.vms.data.api.dto.UpdateStudentPhotoResponse
import com.lannoren.vms.data.api.dto.WithdrawStudentGatePassRequest
import com.lannoren.vms.data.api.dto.WithdrawStudentLeaveRequest
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface StudentApi {
    @POST("api/v1/student/auth/login")
    suspend fun login(@Body request: StudentLoginRequest): StudentLoginResponse

    @GET("api/v1/student/auth/me")
    suspend fun me(): StudentMeResponse

    /**
     * Logout posts with no body and no parameters. Any identification of the session must
     * therefore come from headers the HTTP client attaches.
     */
    @POST("api/v1/student/auth/logout")
    suspend fun logout(): MessageResponse

    @POST("api/v1/student/auth/forgot-password")
    suspend fun forgotPassword(@Body request: ForgotPasswordRequest): MessageResponse

    @GET("api/v1/student/leaves/meta")
    suspend fun leaveMeta(): StudentLeaveMetaResponse

    /**
     * perPage is omitted when null. There is no page-number parameter, so this call can only
     * request the first page of results; the gate-pass and grievance lists work the same way.
     */
    @GET("api/v1/student/leaves")
    suspend fun myLeaves(
        @Query("per_page") perPage: Int? = null,
    ): StudentLeaveListResponse

    @GET("api/v1/student/leaves/{leave}")
    suspend fun showLeave(
        @Path("leave") leaveId: Int,
    ): StudentLeaveResponse

    @POST("api/v1/student/leaves")
    suspend fun createLeave(@Body request: CreateStudentLeaveRequest): StudentLeaveResponse

    /**
     * Withdraw is a POST with its own request body. It returns the same StudentLeaveResponse as
     * createLeave and showLeave.
     */
    @POST("api/v1/student/leaves/{leave}/withdraw")
    suspend fun withdrawLeave(
        @Path("leave") leaveId: Int,
        @Body request: WithdrawStudentLeaveRequest,
    ): StudentLeaveResponse

    @GET("api/v1/student/gate-passes/meta")
    suspend fun gatePassMeta(): StudentGatePassMetaResponse

    @GET("api/v1/student/gate-passes")
    suspend fun myGatePasses(
        @Query("per_page") perPage: Int? = null,
    ): StudentGatePassListResponse

    /**
     * Fetch a single gate pass with optional live location context.
     */
    @GET("api/v1/student/gate-passes/{gatepass}")
    suspend fun showGatePass(
        @Path("gatepass") gatePassId: Int,
        @Query("latitude") latitude: Double? = null,
        @Query("longitude") longitude: Double? = null,
        @Query("accuracy_meters") accuracyMeters: Double? = null,
    ): StudentGatePassShowResponse

    /**
     * Unlike leaves, creating a gate pass returns CreateStudentGatePassResponse and withdrawing
     * returns StudentGatePassActionResponse. Callers therefore handle three distinct gate-pass
     * reply types, counting the one from showGatePass.
     */
    @POST("api/v1/student/gate-passes")
    suspend fun createGatePass(@Body request: CreateStudentGatePassRequest): CreateStudentGatePassResponse

    @POST("api/v1/student/gate-passes/{gatepass}/withdraw")
    suspend fun withdrawGatePass(
        @Path("gatepass") gatePassId: Int,
        @Body request: WithdrawStudentGatePassRequest,
    ): StudentGatePassActionResponse

    @GET("api/v1/student/grievances/meta")
    suspend fun grievanceMeta(): GrievanceMetaResponse

    @GET("api/v1/student/grievances")
    suspend fun myGrievances(
        @Query("per_page") perPage: Int? = null,
    ): GrievanceListResponse

    /**
     * The grievance id is substituted into the path. Grievances have no withdraw call here.
     */
    @GET("api/v1/student/grievances/{grievance}")
    suspend fun showGrievance(@Path("grievance") grievanceId: Int): GrievanceShowResponse

    @POST("api/v1/student/grievances")
    suspend fun createGrievance(@Body request: CreateGrievanceRequest): CreateGrievanceResponse

    @GET("api/v1/student/profile/meta")
    suspend fun profileMeta(): StudentProfileMetaResponse

    /**
     * Profile changes mix HTTP verbs: emergency info and password use PUT, while photo and confirm
     * use POST. Emergency info and confirm both answer with StudentProfileResponse.
     */
    @PUT("api/v1/student/profile/emergency-info")
    suspend fun updateEmergencyInfo(@Body request: UpdateEmergencyInfoRequest): StudentProfileResponse

    @POST("api/v1/student/profile/photo")
    suspend fun updatePhoto(@Body request: UpdateStudentPhotoRequest): UpdateStudentPhotoResponse

    /**
     * Confirm sends no body and no parameters, so the request carries nothing beyond the path and
     * any client-added headers.
     */
    @POST("api/v1/student/profile/confirm")
    suspend fun confirmProfile(): StudentProfileResponse

    /**
     * A password change replies only with a MessageResponse, not the updated profile.
     */
    @PUT("api/v1/student/profile/password")
    suspend fun updatePassword(@Body request: UpdateStudentPasswordRequest): MessageResponse
}
