/*
 * Serializable student reason option, where requiresExpectedReturn defaults to false when the
 * field is absent.
 */
package com.lannoren.vms.data.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class StudentReasonTypeDto(
    val value: String,
    val label: String,
    val requiresExpectedReturn: Boolean = false
)
