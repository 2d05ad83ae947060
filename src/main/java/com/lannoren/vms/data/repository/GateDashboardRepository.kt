/*
 * Reads campus-presence lists for the gate dashboard through GateApi, one method each for
 * visitors, vendors and employees, each wrapped in apiCall to give an ApiResult and each asking
 * for 20 rows.
 */
package com.lannoren.vms.data.repository

import com.lannoren.vms.data.api.GateApi
import com.lannoren.vms.data.api.dto.CampusPresenceEmployeesResponse
import com.lannoren.vms.data.api.dto.CampusPresenceResponse
import com.lannoren.vms.data.api.dto.CampusPresenceVendorsResponse
import com.lannoren.vms.data.network.ApiResult
import com.lannoren.vms.data.network.apiCall

class GateDashboardRepository(
    private val gateApi: GateApi,
) {

    /**
     * Same request as campusPresenceVisitors called with a null search: the unfiltered visitors
     * tab.
     */
    suspend fun campusPresence(): ApiResult<CampusPresenceResponse> =
        apiCall {
            gateApi.campusPresence(tab = "visitors", perPage = 20)
        }

    suspend fun campusPresenceVisitors(search: String?): ApiResult<CampusPresenceResponse> =
        apiCall {
            // The search is passed unchanged; no blank-to-null step happens here.
            gateApi.campusPresence(tab = "visitors", search = search, perPage = 20)
        }

    suspend fun campusPresenceVendors(search: String?): ApiResult<CampusPresenceVendorsResponse> =
        apiCall {
            // campusPresenceVendors sends the vendors tab itself, so no tab is passed.
            gateApi.campusPresenceVendors(search = search, perPage = 20)
        }

    suspend fun campusPresenceEmployees(search: String?): ApiResult<CampusPresenceEmployeesResponse> =
        apiCall {
            // Like vendors, employees have their own endpoint and response type, so no tab string
            // is passed.
            gateApi.campusPresenceEmployees(search = search, perPage = 20)
        }
}
