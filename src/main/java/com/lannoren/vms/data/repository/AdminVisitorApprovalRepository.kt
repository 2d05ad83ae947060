package com.lannoren.vms.data.repository

import com.lannoren.vms.data.api.AdminVisitorApprovalApi
import com.lannoren.vms.data.network.ApiResult
import com.lannoren.vms.data.network.apiCall

class AdminVisitorApprovalRepository(private val api: AdminVisitorApprovalApi) {

    /**
     * Page size is fixed at 30; a null status or search is passed through unchanged.
     */
    suspend fun list(status: String?, search: String?): ApiResult<com.lannoren.vms.data.api.dto.AdminVisitorApprovalListResponse> =
        apiCall { api.index(status = status, search = search, perPage = 30) }

    /**
     * Approval goes through the bulk endpoint with a one-element list, so its response describes a
     * batch holding only this visitor.
     */
    suspend fun approve(visitorId: Int, reason: String?): ApiResult<com.lannoren.vms.data.api.dto.BulkApproveVisitorsResponse> =
        apiCall { api.bulkApprove(com.lannoren.vms.data.api.dto.BulkApproveVisitorsRequest(ids = listOf(visitorId), approvalReason = reason)) }

    suspend fun reject(visitorId: Int, reason: String?): ApiResult<com.lannoren.vms.data.api.dto.VisitorActionResponse> =
        apiCall { api.reject(visitorId, com.lannoren.vms.data.api.dto.RejectVisitorRequest(rejectionReason = reason.orEmpty())) }
}
