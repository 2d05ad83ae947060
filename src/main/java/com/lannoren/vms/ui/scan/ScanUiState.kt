package com.lannoren.vms.ui.scan

/**
 * Defaults describe a fresh screen: scanning, manual entry hidden, no error.
 */
data class ScanUiState(
    val state: ScanState = ScanState.Scanning,
    val manualCode: String = "",
    val showManualEntry: Boolean = false,
    /** Error shown while retaking a photo. */
    val message: String? = null,
    /** Asks the screen to close. */
    val exitScanner: Boolean = false,
)
