/*
 * Declares Retrofit calls for security-staff leave in two groups. The applicant side under
 * api/v1/leave covers form metadata, own history, apply and cancel. The approver side under
 * api/v1/leave-approvals covers the queue, approve and reject. Of the two decisions, only reject
 * sends a body, and that body reuses RejectVisitorRequest.
 */
package com.lannoren.vms.data.api

import com.lannoren.vms.data.api.dto.CreateSecurityLeaveRequest
import com.lannoren.vms.data.api.dto.MessageResponse
import com.lannoren.vms.data.api.dto.RejectVisitorRequest
import com.lannoren.vms.data.api.dto.SecurityLeaveActionResponse
import com.lannoren.vms.data.api.dto.SecurityLeaveListResponse
import com.lannoren.vms.data.api.dto.SecurityLeaveMetaResponse
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface SecurityLeaveApi {
    @GET("api/v1/leave/meta")
    suspend fun meta(): SecurityLeaveMetaResponse

    @GET("api/v1/leave")
    suspend fun myLeave(
        @Query("per_page") perPage: Int? = null,
    ): SecurityLeaveListResponse

    @POST("api/v1/leave")
    suspend fun apply(@Body request: CreateSecurityLeaveRequest): SecurityLeaveActionResponse

    /**
     * Sends no body, so only the leave id in the path identifies what to cancel. The reply is a
     * plain MessageResponse rather than the updated leave.
     */
    @POST("api/v1/leave/{leave}/cancel")
    suspend fun cancel(@Path("leave") leaveId: Int): MessageResponse

    /**
     * A null status or perPage is left out of the query, so passing neither sends a request with
     * no filters.
     */
    @GET("api/v1/leave-approvals")
    suspend fun approvalQueue(
        @Query("status") status: String? = null,
        @Query("per_page") perPage: Int? = null,
    ): SecurityLeaveListResponse

    @POST("api/v1/leave-approvals/{leave}/approve")
    suspend fun approve(@Path("leave") leaveId: Int): SecurityLeaveActionResponse

    @POST("api/v1/leave-approvals/{leave}/reject")
    suspend fun reject(
        @Path("leave") leaveId: Int,
        @Body request: RejectVisitorRequest,
    ): SecurityLeaveActionResponse
}
