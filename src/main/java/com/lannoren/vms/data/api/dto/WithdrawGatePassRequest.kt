package com.lannoren.vms.data.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class WithdrawGatePassRequest(val reason: String? = null)
