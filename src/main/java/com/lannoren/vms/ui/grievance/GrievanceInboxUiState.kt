package com.lannoren.vms.ui.grievance

import com.lannoren.vms.data.api.dto.GrievanceDto
import com.lannoren.vms.data.api.dto.GrievanceEventDto
import com.lannoren.vms.data.api.dto.IdNameDto
import com.lannoren.vms.data.api.dto.ValueLabelDto

/**
 * State for the grievance inbox: the filterable list, the grievance selected for the detail
 * sheet, and the action-in-flight flag. [isRector] / [isCategoryOwner] tell which roles the
 * user holds.
 */
data class GrievanceInboxUiState(
    val isLoading: Boolean = true,
    val errorMessage: String? = null,
    val grievances: List<GrievanceDto> = emptyList(),
    /** Active status filter; "" = all, otherwise a [GRIEVANCE_STATUS_FILTERS] value. */
    val statusFilter: String = "",
    /** Free-text search. */
    val search: String = "",
    val isRector: Boolean = false,
    val isCategoryOwner: Boolean = false,
    val message: String? = null,
    /** The grievance open in the detail sheet, or null when closed. */
    val selected: GrievanceDto? = null,
    val history: List<GrievanceEventDto> = emptyList(),
    val owners: List<IdNameDto> = emptyList(),
    /** Whether the selected grievance can be forwarded. */
    val canForward: Boolean = false,
    /** Status options for the selected grievance. */
    val statuses: List<ValueLabelDto> = emptyList(),
    val isLoadingDetail: Boolean = false,
    val isActing: Boolean = false,
    val detailError: String? = null,
) {
    /** Current owner(s) as a single comma-separated display line. */
    val ownerNames: String
        get() = owners.joinToString(", ") { it.name }
}
