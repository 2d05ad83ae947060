/*
 * Passes leave requests and approval actions to SecurityLeaveApi, wrapping every call in apiCall.
 * Methods keep no state and build request bodies from their arguments.
 */
package com.lannoren.vms.data.repository

import com.lannoren.vms.data.api.SecurityLeaveApi
import com.lannoren.vms.data.api.dto.CreateSecurityLeaveRequest
import com.lannoren.vms.data.api.dto.RejectVisitorRequest
import com.lannoren.vms.data.network.apiCall

class SecurityLeaveRepository(private val api: SecurityLeaveApi) {

    suspend fun myLeave() = apiCall { api.myLeave(50) }
    suspend fun meta()    = apiCall { api.meta() }
    suspend fun apply(leaveType: String?, startDate: String, endDate: String, reason: String) =
        apiCall { api.apply(CreateSecurityLeaveRequest(leaveType, startDate, endDate, reason)) }
    suspend fun cancel(leaveId: Int) = apiCall { api.cancel(leaveId) }

    /**
     * A null status is passed through unchanged, and the second argument is fixed at 50, as in
     * myLeave.
     */
    suspend fun approvalQueue(status: String? = null) = apiCall { api.approvalQueue(status, 50) }
    suspend fun approve(leaveId: Int) = apiCall { api.approve(leaveId) }
    /**
     * Reuses RejectVisitorRequest to carry the rejection reason.
     */
    suspend fun reject(leaveId: Int, rejectionReason: String) =
        apiCall { api.reject(leaveId, RejectVisitorRequest(rejectionReason)) }
}
