/*
 * Serializable bulk-approval result carrying a message plus counts of approved and skipped items.
 */
package com.lannoren.vms.data.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class BulkApproveVisitorsResponse(
    val message: String,
    val approved: Int,
    val skipped: Int,
)
