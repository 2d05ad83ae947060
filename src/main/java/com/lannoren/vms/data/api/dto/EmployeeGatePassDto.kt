/*
 * Holds one employee gate pass as decoded by kotlinx.serialization, pairing each code-like field
 * with a label field and keeping all timestamps as unparsed strings, so formatting and parsing
 * happen wherever this object is consumed.
 */
package com.lannoren.vms.data.api.dto

import kotlinx.serialization.Serializable

/**
 * Fields without defaults (id, passCode, the category, reason and status fields and their labels)
 * must be present in the input or decoding fails; the others fall back to null or false when
 * missing.
 */
@Serializable
data class EmployeeGatePassDto(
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
    val expectedDeparture: String? = null,
    val expectedReturn: String? = null,
    val actualDeparture: String? = null,
    val actualReturn: String? = null,
    val approvedAt: String? = null,
    val approvalReason: String? = null,
    val rejectedAt: String? = null,
    val rejectionReason: String? = null,
    val isWithdrawable: Boolean = false,
    val qrBase64: String? = null,
    val locationRequired: Boolean = false,
    val user: GatePassUserRefDto? = null,
    val approver: IdNameDto? = null,
    val createdAt: String? = null
)
