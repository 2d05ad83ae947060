/*
 * Declares the gate pass approval list and actions that GatePassApprovalRepository implements,
 * with the defaults set here rather than in the implementation.
 */
package com.lannoren.vms.data.repository

import com.lannoren.vms.data.api.dto.EmployeeGatePassListResponse
import com.lannoren.vms.data.api.dto.GatePassActionResponse
import com.lannoren.vms.data.network.ApiResult

/** Contracts for the gate pass approval list and actions. */
interface GatePassApprovalSource {
    suspend fun list(status: String? = null): ApiResult<EmployeeGatePassListResponse>
    /**
     * approvalReason defaults to null.
     */
    suspend fun approve(gatePassId: Int, approvalReason: String? = null): ApiResult<GatePassActionResponse>
    /**
     * The rejection reason has no default and cannot be null.
     */
    suspend fun reject(gatePassId: Int, rejectionReason: String): ApiResult<GatePassActionResponse>
}
