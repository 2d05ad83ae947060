/*
 * Serializable category group whose subcategories become an empty list when the field is absent.
 */
package com.lannoren.vms.data.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class GrievanceCategoryGroupDto(
    val id: Int,
    val name: String,
    val subcategories: List<IdNameDto> = emptyList()
)
