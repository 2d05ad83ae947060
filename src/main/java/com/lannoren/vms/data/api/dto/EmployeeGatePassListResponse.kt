package com.lannoren.vms.data.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class EmployeeGatePassListResponse(
    val data: List<EmployeeGatePassDto>,
    val meta: PaginationMeta
)
