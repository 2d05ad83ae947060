/*
 * Wraps the visitor endpoints of MyVisitorApi for listing, viewing, approving and rejecting
 * visitors. Each call runs through apiCall, so callers get an ApiResult instead of the raw
 * response. Request bodies are built here from plain arguments.
 */
package com.lannoren.vms.data.repository

import com.lannoren.vms.data.api.MyVisitorApi
import com.lannoren.vms.data.api.dto.ApproveVisitorRequest
import com.lannoren.vms.data.api.dto.MyVisitorShowResponse
import com.lannoren.vms.data.api.dto.RejectVisitorRequest
import com.lannoren.vms.data.api.dto.VisitorActionResponse
import com.lannoren.vms.data.api.dto.VisitorListResponse
import com.lannoren.vms.data.network.ApiResult
import com.lannoren.vms.data.network.apiCall

class MyVisitorRepository(private val api: MyVisitorApi) {

    /**
     * The filters default to null and are passed through unchanged, so an omitted filter reaches
     * the API as null.
     */
    suspend fun list(
        status: String? = null,
        type: String? = null,
        search: String? = null,
    ): ApiResult<VisitorListResponse> = apiCall {
        // Always requests up to 50 entries.
        api.myVisitors(status, type, search, 50)
    }

    suspend fun show(visitorId: Int): ApiResult<MyVisitorShowResponse> = apiCall {
        api.show(visitorId)
    }

    suspend fun approve(visitorId: Int, approvalReason: String?): ApiResult<VisitorActionResponse> = apiCall {
        // A blank reason is sent as null.
        api.approve(
            visitorId,
            ApproveVisitorRequest(approvalReason?.takeIf { it.isNotBlank() }),
        )
    }

    suspend fun reject(visitorId: Int, rejectionReason: String?): ApiResult<VisitorActionResponse> = apiCall {
        // Unlike approve, a null reason becomes an empty string rather than null, and a blank
        // reason such as "  " is passed through unchanged.
        api.reject(visitorId, RejectVisitorRequest(rejectionReason.orEmpty()))
    }
}
