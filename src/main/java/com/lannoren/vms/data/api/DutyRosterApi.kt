/*
 * Retrofit service fetching the guard duty roster for one date, sent as a required string query
 * value.
 */
package com.lannoren.vms.data.api

import com.lannoren.vms.data.api.dto.DutyRosterResponse
import retrofit2.http.GET
import retrofit2.http.Query

interface DutyRosterApi {
    @GET("api/v1/guard-duty-roster")
    suspend fun show(@Query("date") date: String): DutyRosterResponse
}
