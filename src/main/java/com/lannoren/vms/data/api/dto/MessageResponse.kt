/*
 * Serializable reply holding one message string, required when decoding because it has no default.
 */
package com.lannoren.vms.data.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class MessageResponse(val message: String)
