/*
 * Retrofit service for an employee's own gate passes: form metadata, the list, one pass, creation,
 * resend and withdrawal. Each per-pass call puts the integer id into the {gatepass} path segment.
 * The list and show calls take optional query values, which Retrofit drops when they are null.
 */
package com.lannoren.vms.data.api

import com.lannoren.vms.data.api.dto.CreateGatePassRequest
import com.lannoren.vms.data.api.dto.CreateGatePassResponse
import com.lannoren.vms.data.api.dto.EmployeeGatePassListResponse
import com.lannoren.vms.data.api.dto.GatePassMetaResponse
import com.lannoren.vms.data.api.dto.GatePassResendResponse
import com.lannoren.vms.data.api.dto.GatePassShowResponse
import com.lannoren.vms.data.api.dto.GatePassWithdrawResponse
import com.lannoren.vms.data.api.dto.WithdrawGatePassRequest
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface EmployeeGatePassApi {
    @GET("api/v1/gate-passes/meta")
    suspend fun meta(): GatePassMetaResponse

    @GET("api/v1/gate-passes")
    suspend fun myGatePasses(@Query("per_page") perPage: Int? = null): EmployeeGatePassListResponse

    /**
     * Latitude, longitude and accuracy_meters are optional and are sent independently of each
     * other. If all three are null, the request is a plain fetch by id.
     */
    @GET("api/v1/gate-passes/{gatepass}")
    suspend fun show(
        @Path("gatepass") gatePassId: Int,
        @Query("latitude") latitude: Double? = null,
        @Query("longitude") longitude: Double? = null,
        @Query("accuracy_meters") accuracyMeters: Double? = null,
    ): GatePassShowResponse

    @POST("api/v1/gate-passes")
    suspend fun create(@Body request: CreateGatePassRequest): CreateGatePassResponse

    /**
     * Resend posts with only the id in the path and no body.
     */
    @POST("api/v1/gate-passes/{gatepass}/resend")
    suspend fun resend(@Path("gatepass") gatePassId: Int): GatePassResendResponse

    /**
     * Unlike resend, withdraw also sends a WithdrawGatePassRequest body with the id.
     */
    @POST("api/v1/gate-passes/{gatepass}/withdraw")
    suspend fun withdraw(
        @Path("gatepass") gatePassId: Int,
        @Body request: WithdrawGatePassRequest,
    ): GatePassWithdrawResponse
}
