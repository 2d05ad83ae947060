package com.lannoren.vms.ui.log

import com.lannoren.vms.data.api.dto.VisitorDto

/**
 * Starts loading with the TODAY filter and an empty search; canRevoke stays false unless set
 * elsewhere.
 */
data class VisitorLogUiState(
    val isLoading: Boolean = true,
    val notAvailableForRole: Boolean = false,
    val errorMessage: String? = null,
    val visitors: List<VisitorDto> = emptyList(),
    val search: String = "",
    val activeFilter: LogFilter = LogFilter.TODAY,
    val selectedVisitor: VisitorDto? = null,
    val canRevoke: Boolean = false,
    val isRevoking: Boolean = false,
    val revokeMessage: String? = null,
)
