/*
 * Carries a user's profile, role, status flags, affiliations, permissions and capabilities through
 * kotlinx.serialization.
 */
package com.lannoren.vms.data.api.dto

import kotlinx.serialization.Serializable

/**
 * Fields without defaults must be present when decoding; missing optional fields become null, and
 * missing permissions become an empty list.
 */
@Serializable
data class UserDto(
    val id: Int,
    val name: String,
    val email: String,
    val phone: String? = null,
    val role: String,
    val roleLabel: String,
    val employeeCode: String? = null,
    val designation: String? = null,
    val photoUrl: String? = null,
    val isActive: Boolean,
    val mustChangePassword: Boolean,
    val requiresGatePass: Boolean,
    val institute: IdNameDto? = null,
    val department: IdNameDto? = null,
    val permissions: List<String> = emptyList(),
    val capabilities: CapabilitiesDto,
)
