/*
 * Holds three integer visitor-approval counts, serializable with kotlinx.serialization; all three
 * fields are required.
 */
package com.lannoren.vms.data.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class AdminVisitorApprovalStatsDto(
    val pending: Int,
    val today: Int,
    val onCampus: Int,
)
