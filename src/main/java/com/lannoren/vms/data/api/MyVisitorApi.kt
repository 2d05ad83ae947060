/*
 * Declares the Retrofit endpoints for visitors tied to the signed-in user: listing them with
 * optional filters, fetching one, and posting an approve or reject decision. Each call suspends
 * and returns the decoded body. A non-2xx status makes Retrofit throw an HttpException instead.
 * The paths are relative, so they resolve against the client's base URL.
 */
package com.lannoren.vms.data.api

import com.lannoren.vms.data.api.dto.ApproveVisitorRequest
import com.lannoren.vms.data.api.dto.MyVisitorShowResponse
import com.lannoren.vms.data.api.dto.RejectVisitorRequest
import com.lannoren.vms.data.api.dto.VisitorActionResponse
import com.lannoren.vms.data.api.dto.VisitorListResponse
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface MyVisitorApi {
    /**
     * Any filter left null is dropped from the query string, so a call with no arguments sends a
     * bare request with no filters.
     */
    @GET("api/v1/my/visitors")
    suspend fun myVisitors(
        @Query("status") status: String? = null,
        @Query("type") type: String? = null,
        @Query("search") search: String? = null,
        @Query("per_page") perPage: Int? = null,
    ): VisitorListResponse

    @GET("api/v1/my/visitors/{visitor}")
    suspend fun show(
        @Path("visitor") visitorId: Int,
    ): MyVisitorShowResponse

    @POST("api/v1/my/visitors/{visitor}/approve")
    suspend fun approve(
        @Path("visitor") visitorId: Int,
        @Body request: ApproveVisitorRequest,
    ): VisitorActionResponse

    @POST("api/v1/my/visitors/{visitor}/reject")
    suspend fun reject(
        @Path("visitor") visitorId: Int,
        @Body request: RejectVisitorRequest,
    ): VisitorActionResponse
}
