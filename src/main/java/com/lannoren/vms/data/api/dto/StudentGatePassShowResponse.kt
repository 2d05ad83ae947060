/*
 * Holds one gate pass plus its pending approver names and stage label, which become empty or null
 * when absent.
 */
package com.lannoren.vms.data.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class StudentGatePassShowResponse(
    val gatePass: StudentGatePassDto,
    val pendingApproverNames: List<String> = emptyList(),
    val pendingStageLabel: String? = null,
)
