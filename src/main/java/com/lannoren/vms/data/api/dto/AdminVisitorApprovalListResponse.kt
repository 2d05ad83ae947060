package com.lannoren.vms.data.api.dto

import kotlinx.serialization.Serializable

// ── Visitor Approval DTOs ─────────────────────────────────────────────────────

@Serializable
data class AdminVisitorApprovalListResponse(
    val data: List<VisitorDto>,
    val stats: AdminVisitorApprovalStatsDto,
    val meta: PaginationMeta
)
