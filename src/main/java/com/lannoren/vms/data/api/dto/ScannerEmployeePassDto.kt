package com.lannoren.vms.data.api.dto

import kotlinx.serialization.Serializable

/**
 * Employee pass details returned when a pass is scanned.
 *
 * Every field is nullable and defaults to null, so any of them may be
 * missing from the payload.
 */
@Serializable
data class ScannerEmployeePassDto(
    val passCode: String? = null,
    val employeeName: String? = null,
    val employeeCode: String? = null,
    val department: String? = null,
    val institute: String? = null,
    val photoUrl: String? = null,
    val destination: String? = null,
    val passCategory: String? = null,
    val reason: String? = null,
    val outAt: String? = null,
    val inAt: String? = null,
    val expectedDeparture: String? = null,
    val expectedReturn: String? = null,
)
