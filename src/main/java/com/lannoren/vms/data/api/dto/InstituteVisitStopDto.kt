package com.lannoren.vms.data.api.dto

import kotlinx.serialization.Serializable

/** One campus on an institute visit's route. */
@Serializable
data class InstituteVisitStopDto(
    val institute: InstituteRefDto? = null,
    val status: String? = null
)
