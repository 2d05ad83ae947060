/*
 * Serializable grouping that pairs one campus name with its institute references.
 */
package com.lannoren.vms.data.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class CampusInstituteGroupDto(
    val campusName: String,
    val institutes: List<InstituteRefDto>,
)
