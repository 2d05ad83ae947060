/*
 * Serializable student reference in which id and fullName are required, while prnNo, department
 * and institute fall back to null when absent.
 */
package com.lannoren.vms.data.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class StudentGatePassStudentRefDto(
    val id: Int,
    val fullName: String,
    val prnNo: String? = null,
    val department: String? = null,
    val institute: String? = null,
)
