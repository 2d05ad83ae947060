package com.lannoren.vms.ui.gatepass

/**
 * State of the My Passes screen.
 */
data class MyGatePassesUiState(
    val isLoading: Boolean = true,
    val errorMessage: String? = null,
    val notPermitted: Boolean = false,
    val items: List<MyPassItem> = emptyList(),
    /** The card whose status / resend/ withdraw sheet is open. */
    val selectedItem: MyPassItem? = null,
    val isResending: Boolean = false,
    val isWithdrawing: Boolean = false,
    val sheetMessage: String? = null,
    val sheetError: String? = null
)
