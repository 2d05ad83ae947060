package com.lannoren.vms.data.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class StudentApprovalGatePassListResponse(
    val data: List<StudentGatePassDto>,
    val meta: PaginationMeta
)
