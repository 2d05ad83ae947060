/*
 * Holds a user's boolean permission flags, read with kotlinx.serialization, and derives whether
 * any student approval desk applies.
 */
package com.lannoren.vms.data.api.dto

import kotlinx.serialization.Serializable

/**
 * Flags with a default may be absent from the input and then read as false; the rest are required.
 */
@Serializable
data class CapabilitiesDto(
    val canScanVisitorQr: Boolean,
    val mustShareLocationOnPass: Boolean = false,
    val canScanEmployeeQr: Boolean,
    val canApproveVisitors: Boolean,
    val canApproveGatePasses: Boolean,
    val hasUrgentApproval: Boolean,
    val canApproveStudentGatePasses: Boolean = false,
    val canApproveStudentLeaves: Boolean = false,
    val isHostelRector: Boolean = false,
    val canAccessGrievanceInbox: Boolean = false
) {
    /**
     * Computed with no backing field, so it is not serialized; true when any of the three
     * student-related flags is set.
     */
    val hasAnyStudentApprovalDesk: Boolean
        get() = canApproveStudentGatePasses || canApproveStudentLeaves || isHostelRector
}
