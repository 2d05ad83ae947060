/*
 * Fetches help content from HelpApi through apiCall and returns it as an ApiResult, with no
 * parameters.
 */
package com.lannoren.vms.data.repository

import com.lannoren.vms.data.api.HelpApi
import com.lannoren.vms.data.api.dto.HelpContentResponse
import com.lannoren.vms.data.network.ApiResult
import com.lannoren.vms.data.network.apiCall

class HelpRepository(private val api: HelpApi) {

    suspend fun content(): ApiResult<HelpContentResponse> = apiCall { api.content() }
}
