/*
 * Retrofit service with one GET that fetches the admin dashboard as AdminDashboardResponse.
 */
package com.lannoren.vms.data.api

import com.lannoren.vms.data.api.dto.AdminDashboardResponse
import retrofit2.http.GET

interface DashboardApi {
    @GET("api/v1/dashboard/admin")
    suspend fun admin(): AdminDashboardResponse
}
