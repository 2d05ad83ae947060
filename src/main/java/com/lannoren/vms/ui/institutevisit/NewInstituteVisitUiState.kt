/*
 * Holds everything the new institute visit form shows: metadata loading and its error, reason
 * types and institutes grouped by campus, the user's current choices, and the progress, error and
 * result of submitting.
 */
package com.lannoren.vms.ui.institutevisit

import com.lannoren.vms.data.api.dto.CampusInstituteGroupDto
import com.lannoren.vms.data.api.dto.InstituteRefDto
import com.lannoren.vms.data.api.dto.InstituteVisitDto
import com.lannoren.vms.data.api.dto.ValueLabelDto
import java.time.LocalDate
import java.time.LocalTime

/**
 * The defaults describe the state before metadata arrives; visitDate is read from the clock when
 * an instance is built without one, and copy keeps that date.
 */
data class NewInstituteVisitUiState(
    val isLoadingMeta: Boolean = true,
    val metaError: String? = null,
    val featureDisabled: Boolean = false,
    val notEligible: Boolean = false,
    val reasonTypes: List<ValueLabelDto> = emptyList(),
    val institutesByCampus: List<CampusInstituteGroupDto> = emptyList(),
    val homeInstituteName: String? = null,
    val selectedReasonType: String? = null,
    val selectedInstitute: InstituteRefDto? = null,
    val purpose: String = "",
    val visitDate: LocalDate = LocalDate.now(),
    val expectedDepartureTime: LocalTime? = null,
    val expectedReturnTime: LocalTime? = null,
    val validationError: String? = null,
    val isSubmitting: Boolean = false,
    val submitError: String? = null,
    val createdVisit: InstituteVisitDto? = null,
)
