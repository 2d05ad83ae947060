/*
 * Decodable settings for requesting institute visits: on/off and permission flags, reason options,
 * institutes grouped by campus.
 */
package com.lannoren.vms.data.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class InstituteVisitMetaResponse(
    val enabled: Boolean,
    val canRequest: Boolean,
    val reasonTypes: List<ValueLabelDto>,
    val institutesByCampus: List<CampusInstituteGroupDto>,
    val homeInstitute: InstituteRefDto? = null,
)
