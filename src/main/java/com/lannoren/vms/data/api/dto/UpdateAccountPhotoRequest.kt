/*
 * Serializable request body that carries the account photo data as one string.
 */
package com.lannoren.vms.data.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class UpdateAccountPhotoRequest(val photoData: String)
