/*
 * Holds one student gate pass as decoded by kotlinx.serialization, pairing each raw code with a
 * display label, keeping all timestamps as unparsed strings, and nesting optional student and
 * approver references.
 */
package com.lannoren.vms.data.api.dto

import kotlinx.serialization.Serializable

/**
 * Properties with defaults may be absent from the input and take that default; if id, passCode,
 * passCategory, reasonType, status or any of their label fields is missing, decoding fails.
 */
@Serializable
data class StudentGatePassDto(
    val id: Int,
    val passCode: String,
    val passCategory: String,
    val passCategoryLabel: String,
    val reasonType: String,
    val reasonTypeLabel: String,
    val reasonDetail: String? = null,
    val destination: String? = null,
    val status: String,
    val statusLabel: String,
    val pendingStageLabel: String? = null,
    val expectedDeparture: String? = null,
    val expectedReturn: String? = null,
    val actualDeparture: String? = null,
    val actualReturn: String? = null,
    val approvedAt: String? = null,
    val approvalReason: String? = null,
    val rejectedAt: String? = null,
    val rejectionReason: String? = null,
    val withdrawnAt: String? = null,
    val withdrawalReason: String? = null,
    val isWithdrawable: Boolean = false,
    val isOverdue: Boolean = false,
    val wasLateReturn: Boolean = false,
    val wasOnTimeReturn: Boolean = false,
    val qrBase64: String? = null,
    val locationRequired: Boolean = false,
    val student: StudentGatePassStudentRefDto? = null,
    val approver: IdNameDto? = null,
    val createdAt: String? = null,
    val canDecide: Boolean = false,
    val requiresApprovalReason: Boolean = false
)
