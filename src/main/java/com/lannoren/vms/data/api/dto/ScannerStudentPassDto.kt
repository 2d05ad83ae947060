/*
 * Carries one student pass record for kotlinx.serialization, with every field nullable.
 */
package com.lannoren.vms.data.api.dto

import kotlinx.serialization.Serializable

/**
 * Each property defaults to null, so decoding still succeeds when a key is missing, and that field
 * is left null.
 */
@Serializable
data class ScannerStudentPassDto(
    val passCode: String? = null,
    val studentName: String? = null,
    val prnNo: String? = null,
    val department: String? = null,
    val institute: String? = null,
    val photoUrl: String? = null,
    val destination: String? = null,
    val passCategory: String? = null,
    val reason: String? = null,
    val outAt: String? = null,
    val inAt: String? = null,
    val expectedDeparture: String? = null,
    val expectedReturn: String? = null
)
