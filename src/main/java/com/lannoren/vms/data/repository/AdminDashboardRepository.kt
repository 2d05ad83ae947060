/*
 * Exposes the admin dashboard fetch as one suspend call that runs DashboardApi.admin inside
 * apiCall and returns the resulting ApiResult.
 */
package com.lannoren.vms.data.repository

import com.lannoren.vms.data.api.DashboardApi
import com.lannoren.vms.data.api.dto.AdminDashboardResponse
import com.lannoren.vms.data.network.ApiResult
import com.lannoren.vms.data.network.apiCall

class AdminDashboardRepository(
    private val api: DashboardApi,
) {
    suspend fun admin(): ApiResult<AdminDashboardResponse> = apiCall { api.admin() }
}
