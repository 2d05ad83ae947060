package com.lannoren.vms.data.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class WithdrawStudentLeaveRequest(val reason: String? = null)
