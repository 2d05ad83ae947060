/*
 * Lets the approving side list, approve and reject student gate passes, leaves and hostel leaves.
 * Each method forwards to StudentApprovalApi inside apiCall, which hands the outcome back as
 * ApiResult. List calls return the list response whole, while decision calls unwrap the single
 * updated record (gatePass or leave) from the response body. The class keeps no state beyond the
 * api reference, so its calls have no required order.
 */
package com.lannoren.vms.data.repository

import com.lannoren.vms.data.api.StudentApprovalApi
import com.lannoren.vms.data.api.dto.StudentApprovalDecisionRequest
import com.lannoren.vms.data.api.dto.StudentApprovalGatePassListResponse
import com.lannoren.vms.data.api.dto.StudentGatePassDto
import com.lannoren.vms.data.api.dto.StudentLeaveDto
import com.lannoren.vms.data.api.dto.StudentLeaveListResponse
import com.lannoren.vms.data.network.ApiResult
import com.lannoren.vms.data.network.apiCall

class StudentApprovalRepository(
    private val api: StudentApprovalApi
) {
    /**
     * status is passed through unchanged.
     */
    suspend fun gatePasses(status: String): ApiResult<StudentApprovalGatePassListResponse> =
        apiCall { api.gatePasses(status) }

    /**
     * The reason is sent as approvalReason on approval and as rejectionReason on rejection; the
     * same pattern holds for leaves.
     */
    suspend fun approveGatePass(id: Int, reason: String?): ApiResult<StudentGatePassDto> =
        apiCall { api.approveGatePass(id, StudentApprovalDecisionRequest(approvalReason = reason)).gatePass }

    suspend fun rejectGatePass(id: Int, reason: String?): ApiResult<StudentGatePassDto> =
        apiCall { api.rejectGatePass(id, StudentApprovalDecisionRequest(rejectionReason = reason)).gatePass }

    suspend fun leaves(status: String): ApiResult<StudentLeaveListResponse> =
        apiCall { api.leaves(status) }

    suspend fun approveLeave(id: Int, reason: String?): ApiResult<StudentLeaveDto> =
        apiCall { api.approveLeave(id, StudentApprovalDecisionRequest(approvalReason = reason)).leave }

    suspend fun rejectLeave(id: Int, reason: String?): ApiResult<StudentLeaveDto> =
        apiCall { api.rejectLeave(id, StudentApprovalDecisionRequest(rejectionReason = reason)).leave }

    /**
     * Follows the same flow as leaves(status) but calls the hostel-leave endpoint, and status is
     * forwarded unchanged.
     */
    suspend fun hostelLeaves(status: String): ApiResult<StudentLeaveListResponse> =
        apiCall { api.hostelLeaves(status) }

    /**
     * Unlike the other decisions, hostel-leave approval accepts no reason. It sends a
     * StudentApprovalDecisionRequest built with no arguments, so this method sets neither reason
     * field.
     */
    suspend fun approveHostelLeave(id: Int): ApiResult<StudentLeaveDto> =
        apiCall { api.approveHostelLeave(id, StudentApprovalDecisionRequest()).leave }

    suspend fun rejectHostelLeave(id: Int, reason: String?): ApiResult<StudentLeaveDto> =
        apiCall { api.rejectHostelLeave(id, StudentApprovalDecisionRequest(rejectionReason = reason)).leave }
}
