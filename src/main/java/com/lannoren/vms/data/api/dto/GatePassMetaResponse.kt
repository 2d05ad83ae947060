package com.lannoren.vms.data.api.dto

import kotlinx.serialization.Serializable

// ─── Gate Pass Meta ───────────────────────────────────────────────────────

@Serializable
data class GatePassMetaResponse(
    val categories: List<ValueLabelDto>,
    val reasonTypes: List<ValueLabelDto>
)
