/*
 * Serializable request body carrying a student's photo encoded as one string.
 */
package com.lannoren.vms.data.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class UpdateStudentPhotoRequest(
    val photoData: String
)
