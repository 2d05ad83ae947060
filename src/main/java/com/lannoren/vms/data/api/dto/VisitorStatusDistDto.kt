package com.lannoren.vms.data.api.dto

import kotlinx.serialization.Serializable

/** Visitor counts by status for the admin dashboard. */
@Serializable
data class VisitorStatusDistDto(
    val pending: Int = 0,
    val approved: Int = 0,
    val rejected: Int = 0,
    val checkedIn: Int = 0,
    val checkedOut: Int = 0
)
