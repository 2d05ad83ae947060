/*
 * Implements GatePassApprovalSource for the admin side by forwarding list, approve and reject to
 * AdminGatePassApprovalApi, each wrapped in apiCall.
 */
package com.lannoren.vms.data.repository

import com.lannoren.vms.data.api.AdminGatePassApprovalApi
import com.lannoren.vms.data.api.dto.ApproveVisitorRequest
import com.lannoren.vms.data.api.dto.EmployeeGatePassListResponse
import com.lannoren.vms.data.api.dto.GatePassActionResponse
import com.lannoren.vms.data.api.dto.RejectVisitorRequest
import com.lannoren.vms.data.network.ApiResult
import com.lannoren.vms.data.network.apiCall

class AdminGatePassApprovalRepository(
    private val api: AdminGatePassApprovalApi,
) : GatePassApprovalSource {
    override suspend fun list(status: String?): ApiResult<EmployeeGatePassListResponse> =
        apiCall { api.list(status, 50) }

    /**
     * The approval reason may be null, whereas reject below requires a non-null rejection reason.
     */
    override suspend fun approve(gatePassId: Int, approvalReason: String?): ApiResult<GatePassActionResponse> =
        apiCall { api.approve(gatePassId, ApproveVisitorRequest(approvalReason = approvalReason)) }

    override suspend fun reject(gatePassId: Int, rejectionReason: String): ApiResult<GatePassActionResponse> =
        apiCall { api.reject(gatePassId, RejectVisitorRequest(rejectionReason = rejectionReason)) }
}
