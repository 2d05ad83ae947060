package com.lannoren.vms.ui.log

import com.lannoren.vms.data.api.dto.VisitorDto

/**
 * Starts loading with the TODAY filter and an empty search; isAdmin stays false unless set
 * elsewhere.
 */
data class VisitorLogUiState(
    val isLoading: Boolean = true,
    val isForbidden: Boolean = false,
    val loadError: String? = null,
    val visitors: List<VisitorDto> = emptyList(),
    val search: String = "",
    val activeFilter: LogFilter = LogFilter.TODAY,
    val selectedVisitor: VisitorDto? = null,
    val isAdmin: Boolean = false,
    val isRevoking: Boolean = false,
    val actionMessage: String? = null,
)
