/*
 * Serializable holder for one trend point: a label, an iso string and an integer count.
 */
package com.lannoren.vms.data.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class DashboardTrendPointDto(val label: String, val iso: String, val count: Int)
