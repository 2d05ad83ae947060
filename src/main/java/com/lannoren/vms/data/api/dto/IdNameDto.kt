/*
 * Serializable id and name pair; neither field has a default, so decoding fails if either key is
 * missing.
 */
package com.lannoren.vms.data.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class IdNameDto(
    val id: Int,
    val name: String,
)
