/*
 * Serializable institute reference; a missing code field decodes to null through its default.
 */
package com.lannoren.vms.data.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class InstituteRefDto(
    val id: Int,
    val name: String,
    val code: String? = null
)
