/*
 * Holds the five text fields of a new student leave, serialized by kotlinx.serialization under
 * their property names.
 */
package com.lannoren.vms.data.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class CreateStudentLeaveRequest(
    val leaveType: String,
    val startDate: String,
    val endDate: String,
    val destinationAddress: String,
    val purposeDescription: String
)
