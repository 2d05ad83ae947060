/*
 * Serializable photo update reply with a message and a photoUrl that is null when omitted.
 */
package com.lannoren.vms.data.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class UpdateAccountPhotoResponse(
    val message: String,
    val photoUrl: String? = null
)
