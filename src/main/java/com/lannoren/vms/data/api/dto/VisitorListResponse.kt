package com.lannoren.vms.data.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class VisitorListResponse(
    val data: List<VisitorDto>,
    val meta: PaginationMeta
)
