/*
 * Exposes the institute visit API calls as suspend functions that each run the matching api method
 * inside apiCall and return its ApiResult. The only state is the injected api, so the calls have
 * no required order.
 */
package com.lannoren.vms.data.repository

import com.lannoren.vms.data.api.InstituteVisitApi
import com.lannoren.vms.data.api.dto.ApproveVisitorRequest
import com.lannoren.vms.data.api.dto.CreateInstituteVisitRequest
import com.lannoren.vms.data.api.dto.CreateInstituteVisitResponse
import com.lannoren.vms.data.api.dto.InstituteVisitActionResponse
import com.lannoren.vms.data.api.dto.InstituteVisitListResponse
import com.lannoren.vms.data.api.dto.InstituteVisitMetaResponse
import com.lannoren.vms.data.api.dto.InstituteVisitShowResponse
import com.lannoren.vms.data.api.dto.RejectVisitorRequest
import com.lannoren.vms.data.network.ApiResult
import com.lannoren.vms.data.network.apiCall
import com.lannoren.vms.ui.scan.ScanFix

class InstituteVisitRepository(private val api: InstituteVisitApi) {

    suspend fun meta(): ApiResult<InstituteVisitMetaResponse> = apiCall { api.meta() }

    /**
     * Asks for 50 visits per page and passes no page number.
     */
    suspend fun myVisits(): ApiResult<InstituteVisitListResponse> = apiCall { api.myVisits(perPage = 50) }

    suspend fun show(
        visitId: Int,
        fix: ScanFix? = null,
    ): ApiResult<InstituteVisitShowResponse> = apiCall {
        // With no fix, latitude, longitude and accuracy are all sent as null. With a fix,
        // accuracyMeters is converted to Double first.
        api.show(
            visitId = visitId,
            latitude = fix?.latitude,
            longitude = fix?.longitude,
            accuracyMeters = fix?.accuracyMeters?.toDouble(),
        )
    }

    suspend fun create(request: CreateInstituteVisitRequest): ApiResult<CreateInstituteVisitResponse> =
        apiCall { api.create(request) }

    /**
     * Defaults to the "pending" status and also asks for 50 entries per page.
     */
    suspend fun approvals(status: String = "pending"): ApiResult<InstituteVisitListResponse> =
        apiCall { api.approvals(status = status, perPage = 50) }

    /**
     * A null reason still sends an ApproveVisitorRequest body, with approvalReason set to null.
     */
    suspend fun approve(visitId: Int, approvalReason: String? = null): ApiResult<InstituteVisitActionResponse> =
        apiCall { api.approve(visitId, ApproveVisitorRequest(approvalReason = approvalReason)) }

    /**
     * Unlike approve, a reason is required here, and it is sent as rejectionReason.
     */
    suspend fun reject(visitId: Int, reason: String): ApiResult<InstituteVisitActionResponse> =
        apiCall { api.reject(visitId, RejectVisitorRequest(rejectionReason = reason)) }
}
