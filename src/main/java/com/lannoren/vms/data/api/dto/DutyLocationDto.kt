/*
 * Serializable duty location with two names and nested shift slots; an absent weeklyOffSlots
 * decodes as zero.
 */
package com.lannoren.vms.data.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class DutyLocationDto(
    val id: Int,
    val name: String,
    val nameEn: String,
    val slots: DutyLocationSlotsDto,
    val weeklyOffSlots: Int = 0
)
