/*
 * Retrofit service for the gate-pass approvals queue outside the admin area. It lists passes by
 * optional status and page size, and approves or rejects one pass by id.
 */
package com.lannoren.vms.data.api

import com.lannoren.vms.data.api.dto.EmployeeGatePassListResponse
import com.lannoren.vms.data.api.dto.GatePassActionResponse
import com.lannoren.vms.data.api.dto.RejectVisitorRequest
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface GatePassApprovalApi {
    @GET("api/v1/approvals/gate-passes")
    suspend fun list(
        @Query("status") status: String? = null,
        @Query("per_page") perPage: Int? = null,
    ): EmployeeGatePassListResponse

    /**
     * Approve sends only the id in the path and no body, while reject needs a
     * RejectVisitorRequest. The admin approve in AdminGatePassApprovalApi instead takes an
     * ApproveVisitorRequest body.
     */
    @POST("api/v1/approvals/gate-passes/{gatepass}/approve")
    suspend fun approve(@Path("gatepass") gatePassId: Int): GatePassActionResponse

    @POST("api/v1/approvals/gate-passes/{gatepass}/reject")
    suspend fun reject(
        @Path("gatepass") gatePassId: Int,
        @Body request: RejectVisitorRequest,
    ): GatePassActionResponse
}
