/*
 * Holds one student record in the shape that kotlinx.serialization reads and writes, covering
 * identity, contact, guardian, emergency, residence and status fields.
 */
package com.lannoren.vms.data.api.dto

import kotlinx.serialization.Serializable

/**
 * Only id and fullName are required when decoding. Any other field that is absent takes its
 * default: strings and the nested IdNameDto values become null, the two completion flags become
 * false, and isActive and leaveEnabled become true.
 */
@Serializable
data class StudentDto(
    val id: Int,
    val fullName: String,
    val prnNo: String? = null,
    val program: String? = null,
    val email: String? = null,
    val phone: String? = null,
    val parentPhone: String? = null,
    val localGuardianName: String? = null,
    val localGuardianPhone: String? = null,
    val photoUrl: String? = null,
    val institute: IdNameDto? = null,
    val department: IdNameDto? = null,
    val bloodGroup: String? = null,
    val emergencyContactName: String? = null,
    val emergencyContactRelationship: String? = null,
    val emergencyContactPhone: String? = null,
    val residenceType: String? = null,
    val residenceAddress: String? = null,
    val hostelId: Int? = null,
    val hostelName: String? = null,
    val hasCompletedEmergencyInfo: Boolean = false,
    val hasConfirmedProfile: Boolean = false,
    val isActive: Boolean = true,
    val leaveEnabled: Boolean = true
)
