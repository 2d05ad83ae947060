/*
 * Gate pass withdrawal reply; absent fields become an empty message and a null pass.
 */
package com.lannoren.vms.data.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class GatePassWithdrawResponse(
    val message: String = "",
    val gatePass: EmployeeGatePassDto? = null
)
