/*
 * Serializable hostel record; code and occupancy default to null when absent.
 */
package com.lannoren.vms.data.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class StudentHostelDto(
    val id: Int,
    val name: String,
    val code: String? = null,
    val occupancy: String? = null
)
