/*
 * Carries student gate pass category and reason-type lists, two boolean flags and two id-name
 * lists, serializable with kotlinx.serialization.
 */
package com.lannoren.vms.data.api.dto

import kotlinx.serialization.Serializable

/**
 * When decoding, categories and reasonTypes must be present, while missing flags default to false
 * and missing approver lists to empty.
 */
@Serializable
data class StudentGatePassMetaResponse(
    val categories: List<StudentGatePassCategoryDto>,
    val reasonTypes: List<StudentReasonTypeDto>,
    val hasCompletedEmergencyInfo: Boolean = false,
    val needsHostelSelection: Boolean = false,
    val approvers: List<IdNameDto> = emptyList(),
    val hostelApprovers: List<IdNameDto> = emptyList(),
)
