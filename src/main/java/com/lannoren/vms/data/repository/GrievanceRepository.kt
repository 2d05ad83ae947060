/*
 * Wraps each GrievanceApi call in apiCall and tidies text before sending it. Comments are trimmed,
 * and optional values that are blank end up as null. inbox and show read grievances, while
 * forward, comment and updateStatus post actions by grievance id.
 */
package com.lannoren.vms.data.repository

import com.lannoren.vms.data.api.GrievanceApi
import com.lannoren.vms.data.api.dto.GrievanceActionResponse
import com.lannoren.vms.data.api.dto.GrievanceCommentRequest
import com.lannoren.vms.data.api.dto.GrievanceForwardRequest
import com.lannoren.vms.data.api.dto.GrievanceListResponse
import com.lannoren.vms.data.api.dto.GrievanceShowResponse
import com.lannoren.vms.data.api.dto.GrievanceStatusRequest
import com.lannoren.vms.data.network.ApiResult
import com.lannoren.vms.data.network.apiCall

class GrievanceRepository(private val api: GrievanceApi) {

    suspend fun inbox(
        status: String? = null,
        hostelId: Int? = null,
        search: String? = null
    ): ApiResult<GrievanceListResponse> = apiCall {
        // A blank status becomes null. Search is trimmed first, so "  " becomes null and " fan "
        // becomes "fan". The page size is fixed at 50.
        api.index(
            status = status?.takeIf { it.isNotBlank() },
            hostelId = hostelId,
            search = search?.trim()?.takeIf { it.isNotBlank() },
            perPage = 50
        )
    }

    suspend fun show(grievanceId: Int): ApiResult<GrievanceShowResponse> =
        apiCall { api.show(grievanceId) }

    /**
     * The comment is trimmed but not checked, so an all-space comment is sent as an empty string.
     */
    suspend fun forward(grievanceId: Int, comment: String): ApiResult<GrievanceActionResponse> =
        apiCall { api.forward(grievanceId, GrievanceForwardRequest(comment = comment.trim())) }

    suspend fun comment(
        grievanceId: Int,
        comment: String,
        visibleToStudent: Boolean
    ): ApiResult<GrievanceActionResponse> = apiCall {
        // visibleToStudent is passed through unchanged alongside the trimmed comment.
        api.comment(
            grievanceId,
            GrievanceCommentRequest(comment = comment.trim(), visibleToStudent = visibleToStudent)
        )
    }

    suspend fun updateStatus(
        grievanceId: Int,
        status: String,
        comment: String?
    ): ApiResult<GrievanceActionResponse> = apiCall {
        // status is sent untouched, while an optional comment that is blank after trimming becomes
        // null.
        api.updateStatus(
            grievanceId,
            GrievanceStatusRequest(
                status = status,
                comment = comment?.trim()?.takeIf { it.isNotBlank() }
            )
        )
    }
}
