/*
 * Implements GatePassApprovalSource by passing each call straight to GatePassApprovalApi inside
 * apiCall, so callers get an ApiResult rather than the raw response. The repository holds no state
 * beyond the injected API.
 */
package com.lannoren.vms.data.repository

import com.lannoren.vms.data.api.GatePassApprovalApi
import com.lannoren.vms.data.api.dto.EmployeeGatePassListResponse
import com.lannoren.vms.data.api.dto.GatePassActionResponse
import com.lannoren.vms.data.api.dto.RejectVisitorRequest
import com.lannoren.vms.data.network.ApiResult
import com.lannoren.vms.data.network.apiCall

class GatePassApprovalRepository(private val api: GatePassApprovalApi) : GatePassApprovalSource {

    /**
     * The page size is fixed at 50 and status is forwarded unchanged, including null.
     */
    override suspend fun list(status: String?): ApiResult<EmployeeGatePassListResponse> =
        apiCall { api.list(status = status, perPage = 50) }

    // The approval reason is not sent to the API.
    override suspend fun approve(gatePassId: Int, approvalReason: String?): ApiResult<GatePassActionResponse> =
        apiCall { api.approve(gatePassId) }

    /**
     * The rejection reason is wrapped in RejectVisitorRequest exactly as given, with no trimming
     * or blank check, unlike the grievance actions.
     */
    override suspend fun reject(gatePassId: Int, rejectionReason: String): ApiResult<GatePassActionResponse> =
        apiCall { api.reject(gatePassId, RejectVisitorRequest(rejectionReason)) }
}
