/*
 * Serializable login request body; deviceName may be omitted, defaulting to null.
 */
package com.lannoren.vms.data.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class StudentLoginRequest(
    val identifier: String,
    val password: String,
    val deviceName: String? = null
)
