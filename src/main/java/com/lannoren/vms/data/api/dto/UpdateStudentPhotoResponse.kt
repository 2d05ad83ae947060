/*
 * Serializable photo-update reply; photoUrl defaults to null when the JSON omits that key.
 */
package com.lannoren.vms.data.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class UpdateStudentPhotoResponse(
    val message: String,
    val photoUrl: String? = null
)
