/*
 * Holds one grievance record for kotlinx.serialization: id, issue code, title, description, status
 * and status label are required, while the other fields fall back to null, true or false when
 * absent.
 */
package com.lannoren.vms.data.api.dto

import kotlinx.serialization.Serializable

/**
 * Decoding fails if a required key is missing; the defaults cover the optional ones, and
 * timestamps stay unparsed strings.
 */
@Serializable
data class GrievanceDto(
    val id: Int,
    val issueCode: String,
    val title: String,
    val description: String,
    val category: String? = null,
    val mainCategory: String? = null,
    val hostel: String? = null,
    val status: String,
    val statusLabel: String,
    val isOpen: Boolean = true,
    val isAnonymous: Boolean = false,
    val reporter: String? = null,
    val assignedTo: String? = null,
    val attachmentUrl: String? = null,
    val attachmentIsImage: Boolean = false,
    val createdAt: String? = null,
    val forwardedAt: String? = null,
    val resolvedAt: String? = null,
)
