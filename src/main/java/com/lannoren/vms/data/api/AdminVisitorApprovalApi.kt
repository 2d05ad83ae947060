/*
 * Retrofit service for admin visitor approvals. It offers a filtered list, one bulk approve call
 * and a per-visitor reject call.
 */
package com.lannoren.vms.data.api

import com.lannoren.vms.data.api.dto.AdminVisitorApprovalListResponse
import com.lannoren.vms.data.api.dto.BulkApproveVisitorsRequest
import com.lannoren.vms.data.api.dto.BulkApproveVisitorsResponse
import com.lannoren.vms.data.api.dto.RejectVisitorRequest
import com.lannoren.vms.data.api.dto.VisitorActionResponse
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface AdminVisitorApprovalApi {
    @GET("api/v1/admin/visitor-approvals")
    suspend fun index(
        @Query("status") status: String? = null,
        @Query("search") search: String? = null,
        @Query("per_page") perPage: Int? = null,
    ): AdminVisitorApprovalListResponse

    /**
     * Approval goes through a single request that names all the chosen visitors in its body; this
     * interface has no per-visitor approve method.
     */
    @POST("api/v1/admin/visitor-approvals/bulk-approve")
    suspend fun bulkApprove(@Body request: BulkApproveVisitorsRequest): BulkApproveVisitorsResponse

    /**
     * Rejection goes one visitor at a time, with the id in the path. It sends the same
     * RejectVisitorRequest body type that the gate-pass reject calls use.
     */
    @POST("api/v1/admin/visitor-approvals/{visitor}/reject")
    suspend fun reject(
        @Path("visitor") visitorId: Int,
        @Body request: RejectVisitorRequest,
    ): VisitorActionResponse
}
