/*
 * Holds one student leave record as decoded from JSON with kotlinx.serialization; each property is
 * bound to a JSON key of the same name through SerialName. Dates, timestamps, status values and
 * labels stay as raw strings and are not parsed or checked here.
 */
package com.lannoren.vms.data.api.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Properties without a default (id, leaveCode, leaveType, leaveTypeLabel, startDate, endDate,
 * durationLabel, status, statusLabel) must be present in the JSON, or decoding fails. The rest
 * fall back to their defaults when the key is absent. For example, a payload with no days,
 * pendingApproverNames or canDecide key decodes to days = 1, an empty approver list and canDecide
 * = false, while a missing student key gives null.
 */
@Serializable
data class StudentLeaveDto(
    @SerialName("id")
    val id: Int,
    @SerialName("leaveCode")
    val leaveCode: String,
    @SerialName("leaveType")
    val leaveType: String,
    @SerialName("leaveTypeLabel")
    val leaveTypeLabel: String,
    @SerialName("startDate")
    val startDate: String,
    @SerialName("endDate")
    val endDate: String,
    @SerialName("durationLabel")
    val durationLabel: String,
    @SerialName("days")
    val days: Int = 1,
    @SerialName("destinationAddress")
    val destinationAddress: String? = null,
    @SerialName("purposeDescription")
    val purposeDescription: String? = null,
    @SerialName("status")
    val status: String,
    @SerialName("statusLabel")
    val statusLabel: String,
    @SerialName("pendingStageLabel")
    val pendingStageLabel: String? = null,
    @SerialName("pendingApproverNames")
    val pendingApproverNames: List<String> = emptyList(),
    @SerialName("requiresRectorApproval")
    val requiresRectorApproval: Boolean = false,
    @SerialName("rectorApprovedAt")
    val rectorApprovedAt: String? = null,
    @SerialName("rectorApproverName")
    val rectorApproverName: String? = null,
    @SerialName("rectorRejectedAt")
    val rectorRejectedAt: String? = null,
    @SerialName("rectorRejectionReason")
    val rectorRejectionReason: String? = null,
    @SerialName("approvedAt")
    val approvedAt: String? = null,
    @SerialName("approverName")
    val approverName: String? = null,
    @SerialName("approvalReason")
    val approvalReason: String? = null,
    @SerialName("rejectedAt")
    val rejectedAt: String? = null,
    @SerialName("rejectionReason")
    val rejectionReason: String? = null,
    @SerialName("withdrawnAt")
    val withdrawnAt: String? = null,
    @SerialName("withdrawalReason")
    val withdrawalReason: String? = null,
    @SerialName("isWithdrawable")
    val isWithdrawable: Boolean = false,
    @SerialName("student")
    val student: StudentLeaveStudentDto? = null,
    @SerialName("createdAt")
    val createdAt: String? = null,
    @SerialName("canDecide")
    val canDecide: Boolean = false,
    @SerialName("requiresApprovalReason")
    val requiresApprovalReason: Boolean = false
)
