/*
 * Serializable gate pass category that pairs a value and label with flags for which fields it
 * requires.
 */
package com.lannoren.vms.data.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class StudentGatePassCategoryDto(
    val value: String,
    val label: String,
    val description: String? = null,
    val requiresExpectedDeparture: Boolean = false,
    val requiresExpectedReturn: Boolean = false,
    val recordsIn: Boolean = false,
)
