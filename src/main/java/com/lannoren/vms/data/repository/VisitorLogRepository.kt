/*
 * Fetches the gate's visitor log through apiCall, 50 entries per request.
 */
package com.lannoren.vms.data.repository

import com.lannoren.vms.data.api.GateApi
import com.lannoren.vms.data.network.apiCall

class VisitorLogRepository(private val gateApi: GateApi) {
    /**
     * Date defaults to "today"; an explicit null overrides that default.
     */
    suspend fun visitors(
        date: String? = "today",
        status: String? = null,
        search: String? = null,
    ) = apiCall {
        gateApi.visitors(
            date,
            status,
            search,
            50,
        )
    }
}
