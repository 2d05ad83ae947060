/*
 * Wraps admin visitor-approval endpoints so each call returns an ApiResult through apiCall.
 * Listing filters by status and search, approving sends one id through the bulk endpoint, and
 * rejecting posts a reason for one visitor.
 */
package com.lannoren.vms.data.repository

import com.lannoren.vms.data.api.AdminVisitorApprovalApi
import com.lannoren.vms.data.api.dto.AdminVisitorApprovalListResponse
import com.lannoren.vms.data.api.dto.BulkApproveVisitorsRequest
import com.lannoren.vms.data.api.dto.BulkApproveVisitorsResponse
import com.lannoren.vms.data.api.dto.RejectVisitorRequest
import com.lannoren.vms.data.api.dto.VisitorActionResponse
import com.lannoren.vms.data.network.ApiResult
import com.lannoren.vms.data.network.apiCall

class AdminVisitorApprovalRepository(private val api: AdminVisitorApprovalApi) {

    /**
     * Null status or search are passed through unchanged; page size is fixed at 30.
     */
    suspend fun list(status: String?, search: String?): ApiResult<AdminVisitorApprovalListResponse> =
        apiCall { api.index(status = status, search = search, perPage = 30) }

    /**
     * Visitor 42 is sent as ids [42].
     */
    suspend fun approve(visitorId: Int, reason: String?): ApiResult<BulkApproveVisitorsResponse> =
        apiCall { api.bulkApprove(BulkApproveVisitorsRequest(ids = listOf(visitorId), approvalReason = reason)) }

    /**
     * A null reason is sent as an empty string.
     */
    suspend fun reject(visitorId: Int, reason: String?): ApiResult<VisitorActionResponse> =
        apiCall { api.reject(visitorId, RejectVisitorRequest(rejectionReason = reason.orEmpty())) }
}
