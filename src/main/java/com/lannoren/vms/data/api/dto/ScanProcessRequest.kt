/*
 * Serializable request: a scan payload plus optional remark, confirmation flag and entry decision,
 * each null by default.
 */
package com.lannoren.vms.data.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class ScanProcessRequest(
    val payload: String,
    val remark: String? = null,
    val confirmed: Boolean? = null,
    val entryDecision: String? = null,
)
