package com.lannoren.vms.data.api.dto

/** The holder of a scanned pass, as shown at the gate. */
data class ScanHolder(
    val name: String,
    val subtitle: String,
    val code: String?,
    val photoUrl: String?,
    val passLabel: String,
)
