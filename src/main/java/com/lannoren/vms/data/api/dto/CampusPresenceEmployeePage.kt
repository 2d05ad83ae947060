/*
 * Wraps employee pass records in one required data list for serialization.
 */
package com.lannoren.vms.data.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class CampusPresenceEmployeePage(
    val data: List<CampusPresenceEmployeeItemDto>,
)
