/*
 * Serializable scan lookup result: required payload and scan type, plus optional names and pass
 * code that default to null.
 */
package com.lannoren.vms.data.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class ScanLookupResponse(
    val payload: String,
    val scanType: String,
    val visitorName: String? = null,
    val vendorName: String? = null,
    val employeeName: String? = null,
    val passCode: String? = null,
)
