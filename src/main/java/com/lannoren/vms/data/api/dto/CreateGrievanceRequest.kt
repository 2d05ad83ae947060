/*
 * Serializable grievance submission body; attachmentData defaults to null, so callers can omit it
 * when building one.
 */
package com.lannoren.vms.data.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class CreateGrievanceRequest(
    val hostelIssueCategoryId: Int,
    val title: String,
    val description: String,
    val isAnonymous: Boolean,
    val attachmentData: String? = null,
)
