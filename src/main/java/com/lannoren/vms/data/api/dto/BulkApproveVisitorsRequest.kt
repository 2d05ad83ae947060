/*
 * Serializable bulk approval payload: a required list of integer ids plus one optional reason.
 */
package com.lannoren.vms.data.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class BulkApproveVisitorsRequest(
    val ids: List<Int>,
    val approvalReason: String? = null,
)
