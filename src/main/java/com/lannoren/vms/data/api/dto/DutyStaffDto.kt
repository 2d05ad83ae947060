package com.lannoren.vms.data.api.dto

import kotlinx.serialization.Serializable

/** A guard on the roster; id is a string because the roster's assignment maps key staff by string id. */
@Serializable
data class DutyStaffDto(
    val id: String,
    val name: String
)
