/*
 * Serializable reply with the created gate pass and the count of approvers notified.
 */
package com.lannoren.vms.data.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class CreateGatePassResponse(
    val message: String,
    val gatePass: EmployeeGatePassDto,
    val approversNotified: Int,
)
