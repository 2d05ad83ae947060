/*
 * Retrofit service for gate desk work: listing and registering visitors, seeing who is on campus,
 * and loading the reference data used when registering. The visitor list and the campus presence
 * calls take only optional filters, and each filter is omitted from the URL when it is null.
 */
package com.lannoren.vms.data.api

import com.lannoren.vms.data.api.dto.CampusPresenceEmployeesResponse
import com.lannoren.vms.data.api.dto.CampusPresenceResponse
import com.lannoren.vms.data.api.dto.CampusPresenceVendorsResponse
import com.lannoren.vms.data.api.dto.IdNameDto
import com.lannoren.vms.data.api.dto.RegisterVisitorRequest
import com.lannoren.vms.data.api.dto.RegisterVisitorResponse
import com.lannoren.vms.data.api.dto.StaffSearchResultDto
import com.lannoren.vms.data.api.dto.VisitorListResponse
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface GateApi {
    @GET("api/v1/gate/visitors")
    suspend fun visitors(
        @Query("date") date: String? = null,
        @Query("status") status: String? = null,
        @Query("search") search: String? = null,
        @Query("per_page") perPage: Int? = null,
    ): VisitorListResponse

    @POST("api/v1/gate/visitors")
    suspend fun registerVisitor(@Body request: RegisterVisitorRequest): RegisterVisitorResponse

    /**
     * The three campus presence methods call the same endpoint. They differ only in the default
     * tab value and in the response type used to decode the reply. Leaving tab at each method's
     * default keeps the decoded type paired with the matching tab.
     */
    @GET("api/v1/campus-presence")
    suspend fun campusPresence(
        @Query("tab") tab: String = "visitors",
        @Query("search") search: String? = null,
        @Query("per_page") perPage: Int? = null,
    ): CampusPresenceResponse

    @GET("api/v1/campus-presence")
    suspend fun campusPresenceEmployees(
        @Query("tab") tab: String = "employees",
        @Query("search") search: String? = null,
        @Query("per_page") perPage: Int? = null,
    ): CampusPresenceEmployeesResponse

    @GET("api/v1/campus-presence")
    suspend fun campusPresenceVendors(
        @Query("tab") tab: String = "vendors",
        @Query("search") search: String? = null,
        @Query("per_page") perPage: Int? = null,
    ): CampusPresenceVendorsResponse

    /**
     * Returns a bare list instead of a wrapper response. Its path sits under public/reference,
     * while staffSearch uses reference.
     */
    @GET("api/v1/public/reference/visit-purposes")
    suspend fun visitPurposeOptions(): List<IdNameDto>

    /**
     * The search text q is required, and visit_purpose_id is added only when it is non-null. The
     * reply decodes straight into a list of StaffSearchResultDto.
     */
    @GET("api/v1/reference/staff-search")
    suspend fun staffSearch(
        @Query("q") query: String,
        @Query("visit_purpose_id") visitPurposeId: Int? = null,
    ): List<StaffSearchResultDto>
}
