/*
 * Serializable payload of blood group strings, residence-type value/label pairs and hostel
 * options.
 */
package com.lannoren.vms.data.api.dto

import kotlinx.serialization.Serializable

/**
 * Defaults let JSON without hostel fields still decode.
 */
@Serializable
data class StudentProfileMetaResponse(
    val bloodGroups: List<String>,
    val residenceTypes: List<ValueLabelDto>,
    val hostels: List<StudentHostelDto> = emptyList(),
    val hostelId: Int? = null,
)
