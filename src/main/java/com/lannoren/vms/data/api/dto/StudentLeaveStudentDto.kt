package com.lannoren.vms.data.api.dto

import kotlinx.serialization.Serializable

// ── Embedded Student & Parent Info ────────────────────────────────────────────

@Serializable
data class StudentLeaveStudentDto(
    val id: Int,
    val fullName: String,
    val prnNo: String? = null,
    val phone: String? = null,
    val parentPhone: String? = null,
    val photoUrl: String? = null,
    val department: String? = null,
    val institute: String? = null,
    val hostel: String? = null,
    val residenceType: String? = null,
    val bloodGroup: String? = null,
    val emergencyContactName: String? = null,
    val emergencyContactPhone: String? = null
)
