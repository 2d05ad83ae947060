package com.lannoren.vms.data.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class UserSummaryDto(
    val id: Int,
    val name: String,
    val email: String,
    val phone: String? = null,
    val designation: String? = null,
    val isActive: Boolean = true,
    val roleLabel: String? = null
)
