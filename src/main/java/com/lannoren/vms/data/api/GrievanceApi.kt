/*
 * Retrofit service for grievances: a filtered list, a single grievance by id, and three POST
 * actions that forward a grievance, change its status or add a comment. Each action puts the id in
 * the {grievance} path segment, sends its own request body type and decodes to the shared
 * GrievanceActionResponse.
 */
package com.lannoren.vms.data.api

import com.lannoren.vms.data.api.dto.GrievanceActionResponse
import com.lannoren.vms.data.api.dto.GrievanceCommentRequest
import com.lannoren.vms.data.api.dto.GrievanceForwardRequest
import com.lannoren.vms.data.api.dto.GrievanceListResponse
import com.lannoren.vms.data.api.dto.GrievanceShowResponse
import com.lannoren.vms.data.api.dto.GrievanceStatusRequest
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface GrievanceApi {
    /**
     * Any filter left null is dropped from the query string, so index() with no arguments requests
     * the list with no filters applied.
     */
    @GET("api/v1/grievances")
    suspend fun index(
        @Query("status") status: String? = null,
        @Query("hostel_id") hostelId: Int? = null,
        @Query("search") search: String? = null,
        @Query("per_page") perPage: Int? = null,
    ): GrievanceListResponse

    @GET("api/v1/grievances/{grievance}")
    suspend fun show(
        @Path("grievance") grievanceId: Int,
    ): GrievanceShowResponse

    /**
     * Forward, status and comment all return GrievanceActionResponse, so callers can handle any
     * action's result the same way.
     */
    @POST("api/v1/grievances/{grievance}/forward")
    suspend fun forward(
        @Path("grievance") grievanceId: Int,
        @Body request: GrievanceForwardRequest,
    ): GrievanceActionResponse

    @POST("api/v1/grievances/{grievance}/status")
    suspend fun updateStatus(
        @Path("grievance") grievanceId: Int,
        @Body request: GrievanceStatusRequest,
    ): GrievanceActionResponse

    @POST("api/v1/grievances/{grievance}/comment")
    suspend fun comment(
        @Path("grievance") grievanceId: Int,
        @Body request: GrievanceCommentRequest,
    ): GrievanceActionResponse
}
