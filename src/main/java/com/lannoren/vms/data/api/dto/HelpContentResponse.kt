/*
 * Holds one html string for kotlinx.serialization; it has no default, so decoding fails when the
 * key is absent.
 */
package com.lannoren.vms.data.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class HelpContentResponse(
    val html: String,
)
