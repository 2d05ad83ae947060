/*
 * Serializable request body holding the current password, the new password and its confirmation.
 */
package com.lannoren.vms.data.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class UpdateStudentPasswordRequest(
    val currentPassword: String,
    val password: String,
    val passwordConfirmation: String
)
