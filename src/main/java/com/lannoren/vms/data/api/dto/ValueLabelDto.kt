/*
 * Serializable pair of a raw value and its label, both required.
 */
package com.lannoren.vms.data.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class ValueLabelDto(
    val value: String,
    val label: String
)
