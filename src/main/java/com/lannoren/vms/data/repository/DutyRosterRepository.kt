/*
 * Loads the duty roster for one date string through apiCall, which wraps the response or its
 * failure in ApiResult.
 */
package com.lannoren.vms.data.repository

import com.lannoren.vms.data.api.DutyRosterApi
import com.lannoren.vms.data.api.dto.DutyRosterResponse
import com.lannoren.vms.data.network.ApiResult
import com.lannoren.vms.data.network.apiCall

/** Duty roster lookups by date. */
class DutyRosterRepository(private val api: DutyRosterApi) {

    suspend fun show(date: String): ApiResult<DutyRosterResponse> =
        apiCall { api.show(date) }
}
