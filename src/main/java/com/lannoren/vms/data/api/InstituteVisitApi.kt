/*
 * Retrofit service covering both sides of institute visits. On one side it lists (myVisits),
 * creates and views visits; on the other it reads the approvals queue and approves or rejects
 * visits. The first group lives under institute-visits and the second under
 * approvals/institute-visits. Both list calls decode to InstituteVisitListResponse.
 */
package com.lannoren.vms.data.api

import com.lannoren.vms.data.api.dto.ApproveVisitorRequest
import com.lannoren.vms.data.api.dto.CreateInstituteVisitRequest
import com.lannoren.vms.data.api.dto.CreateInstituteVisitResponse
import com.lannoren.vms.data.api.dto.InstituteVisitActionResponse
import com.lannoren.vms.data.api.dto.InstituteVisitListResponse
import com.lannoren.vms.data.api.dto.InstituteVisitMetaResponse
import com.lannoren.vms.data.api.dto.InstituteVisitShowResponse
import com.lannoren.vms.data.api.dto.RejectVisitorRequest
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface InstituteVisitApi {
    @GET("api/v1/institute-visits")
    suspend fun myVisits(@Query("per_page") perPage: Int? = null): InstituteVisitListResponse

    @GET("api/v1/institute-visits/meta")
    suspend fun meta(): InstituteVisitMetaResponse

    /**
     * The location query values are optional, as in EmployeeGatePassApi.show, and any null value
     * is left out of the URL.
     */
    @GET("api/v1/institute-visits/{visit}")
    suspend fun show(
        @Path("visit") visitId: Int,
        @Query("latitude") latitude: Double? = null,
        @Query("longitude") longitude: Double? = null,
        @Query("accuracy_meters") accuracyMeters: Double? = null,
    ): InstituteVisitShowResponse

    @POST("api/v1/institute-visits")
    suspend fun create(@Body request: CreateInstituteVisitRequest): CreateInstituteVisitResponse

    /**
     * Same response type as myVisits, but this list comes from the approvals path and can be
     * filtered by status.
     */
    @GET("api/v1/approvals/institute-visits")
    suspend fun approvals(
        @Query("status") status: String? = null,
        @Query("per_page") perPage: Int? = null,
    ): InstituteVisitListResponse

    /**
     * The body defaults to ApproveVisitorRequest(), so callers may approve with just the id.
     * Whatever that no-argument instance holds is still serialized and sent as the body.
     */
    @POST("api/v1/approvals/institute-visits/{visit}/approve")
    suspend fun approve(
        @Path("visit") visitId: Int,
        @Body request: ApproveVisitorRequest = ApproveVisitorRequest(),
    ): InstituteVisitActionResponse

    /**
     * Reject has no default body, so a RejectVisitorRequest must always be supplied.
     */
    @POST("api/v1/approvals/institute-visits/{visit}/reject")
    suspend fun reject(
        @Path("visit") visitId: Int,
        @Body request: RejectVisitorRequest,
    ): InstituteVisitActionResponse
}
