package com.lannoren.vms.data.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class WithdrawStudentGatePassRequest(val reason: String? = null)
