/*
 * Serializable request body that carries only the new password string.
 */
package com.lannoren.vms.data.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class ResetPasswordRequest(val password: String)
