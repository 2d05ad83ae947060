/*
 * Retrofit service for the admin gate-pass approval queue. It lists passes with optional filters
 * and approves or rejects one pass, identified by its integer id in the {gatepass} path segment.
 */
package com.lannoren.vms.data.api

import com.lannoren.vms.data.api.dto.ApproveVisitorRequest
import com.lannoren.vms.data.api.dto.EmployeeGatePassListResponse
import com.lannoren.vms.data.api.dto.GatePassActionResponse
import com.lannoren.vms.data.api.dto.RejectVisitorRequest
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface AdminGatePassApprovalApi {
    /**
     * Retrofit leaves null query values out of the URL, so list() with no arguments sends no
     * status or per_page filter.
     */
    @GET("api/v1/admin/gate-pass-approvals")
    suspend fun list(
        @Query("status") status: String? = null,
        @Query("per_page") perPage: Int? = null,
    ): EmployeeGatePassListResponse

    /**
     * Unlike approve in GatePassApprovalApi, which sends no body, this admin approve requires an
     * ApproveVisitorRequest body.
     */
    @POST("api/v1/admin/gate-pass-approvals/{gatepass}/approve")
    suspend fun approve(
        @Path("gatepass") gatePassId: Int,
        @Body request: ApproveVisitorRequest,
    ): GatePassActionResponse

    @POST("api/v1/admin/gate-pass-approvals/{gatepass}/reject")
    suspend fun reject(
        @Path("gatepass") gatePassId: Int,
        @Body request: RejectVisitorRequest,
    ): GatePassActionResponse
}
