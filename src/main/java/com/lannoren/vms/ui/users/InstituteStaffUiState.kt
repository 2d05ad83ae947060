/*
 * Immutable snapshot of the staff screen: loading, role and error flags, the fetched list, and the
 * current search and filter.
 */
package com.lannoren.vms.ui.users

import com.lannoren.vms.data.api.dto.UserSummaryDto

data class InstituteStaffUiState(
    val isLoading: Boolean = true,
    val notAvailableForRole: Boolean = false,
    val errorMessage: String? = null,
    val staff: List<UserSummaryDto> = emptyList(),
    val search: String = "",
    val activeFilter: StaffStatusFilter = StaffStatusFilter.ACTIVE
)
