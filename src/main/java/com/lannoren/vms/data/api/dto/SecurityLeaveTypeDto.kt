/*
 * Serializable leave type with value, label and shortLabel, all three required.
 */
package com.lannoren.vms.data.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class SecurityLeaveTypeDto(
    val value: String,
    val label: String,
    val shortLabel: String,
)
