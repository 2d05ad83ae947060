/*
 * Declares Retrofit calls for an approver working three queues: student leaves, hostel leaves and
 * student gate passes. Each queue has the same trio of calls: a status-filtered list, approve and
 * reject. Every decision posts a StudentApprovalDecisionRequest to an id in the path. Both leave
 * queues share the leave list and single-leave response types, while gate passes have their own.
 */
package com.lannoren.vms.data.api

import com.lannoren.vms.data.api.dto.StudentApprovalDecisionRequest
import com.lannoren.vms.data.api.dto.StudentApprovalGatePassListResponse
import com.lannoren.vms.data.api.dto.StudentApprovalGatePassResponse
import com.lannoren.vms.data.api.dto.StudentLeaveListResponse
import com.lannoren.vms.data.api.dto.StudentLeaveResponse
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface StudentApprovalApi {
    /**
     * Unlike the other list calls in these files, status is required here and perPage defaults to
     * 50. Both query parameters are therefore always sent, and the hostel and gate-pass lists
     * behave the same way.
     */
    @GET("api/v1/approvals/student-leaves")
    suspend fun leaves(
        @Query("status") status: String,
        @Query("per_page") perPage: Int = 50,
    ): StudentLeaveListResponse

    @POST("api/v1/approvals/student-leaves/{id}/approve")
    suspend fun approveLeave(
        @Path("id") id: Int,
        @Body request: StudentApprovalDecisionRequest,
    ): StudentLeaveResponse

    /**
     * Reject uses the same decision body as approve; only the path segment chooses the outcome.
     */
    @POST("api/v1/approvals/student-leaves/{id}/reject")
    suspend fun rejectLeave(
        @Path("id") id: Int,
        @Body request: StudentApprovalDecisionRequest,
    ): StudentLeaveResponse

    @GET("api/v1/approvals/hostel-leaves")
    suspend fun hostelLeaves(
        @Query("status") status: String,
        @Query("per_page") perPage: Int = 50,
    ): StudentLeaveListResponse

    @POST("api/v1/approvals/hostel-leaves/{id}/approve")
    suspend fun approveHostelLeave(
        @Path("id") id: Int,
        @Body request: StudentApprovalDecisionRequest,
    ): StudentLeaveResponse

    @POST("api/v1/approvals/hostel-leaves/{id}/reject")
    suspend fun rejectHostelLeave(
        @Path("id") id: Int,
        @Body request: StudentApprovalDecisionRequest,
    ): StudentLeaveResponse

    /**
     * Returns StudentApprovalGatePassListResponse rather than the student-side
     * StudentGatePassListResponse.
     */
    @GET("api/v1/approvals/student-gate-passes")
    suspend fun gatePasses(
        @Query("status") status: String,
        @Query("per_page") perPage: Int = 50,
    ): StudentApprovalGatePassListResponse

    @POST("api/v1/approvals/student-gate-passes/{id}/approve")
    suspend fun approveGatePass(
        @Path("id") id: Int,
        @Body request: StudentApprovalDecisionRequest,
    ): StudentApprovalGatePassResponse

    @POST("api/v1/approvals/student-gate-passes/{id}/reject")
    suspend fun rejectGatePass(
        @Path("id") id: Int,
        @Body request: StudentApprovalDecisionRequest,
    ): StudentApprovalGatePassResponse
}
