/*
 * Holds a serializable dashboard date range as from and to strings with a label.
 */
package com.lannoren.vms.data.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class DashboardDateRangeDto(
    val from: String,
    val to: String,
    val label: String
)
