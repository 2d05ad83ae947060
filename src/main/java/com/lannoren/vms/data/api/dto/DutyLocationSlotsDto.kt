/*
 * Slot counts for three shifts; any shift absent from the input decodes as zero.
 */
package com.lannoren.vms.data.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class DutyLocationSlotsDto(
    val shift1: Int = 0,
    val shift2: Int = 0,
    val shift3: Int = 0
)
