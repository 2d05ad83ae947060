/*
 * Serializable body holding one required comment string, with no default.
 */
package com.lannoren.vms.data.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class GrievanceForwardRequest(
    val comment: String,
)
