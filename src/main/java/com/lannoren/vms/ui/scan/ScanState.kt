package com.lannoren.vms.ui.scan

import com.lannoren.vms.data.api.dto.ScanHolder
import com.lannoren.vms.data.api.dto.ScannerVisitorDto

/**
 * Each awaiting state keeps the scanned payload next to what the user is asked to confirm.
 */
sealed interface ScanState {
    data object Scanning : ScanState
    data object Processing : ScanState
    data class AwaitingConfirmEntry(val visitor: ScannerVisitorDto, val payload: String) : ScanState
    data class AwaitingDuplicateConfirm(val visitor: ScannerVisitorDto?, val message: String, val payload: String) : ScanState
    data class AwaitingCheckoutConfirm(val holder: ScanHolder?, val message: String, val payload: String) : ScanState
    /** Waiting for a photo to be captured for the scanned payload. */
    data class AwaitingPhotoCapture(val payload: String) : ScanState
    /** Retaking a photo, then going back to [returnTo]. */
    data class RetakingPhoto(val payload: String, val returnTo: ScanState) : ScanState
    /**
     * Outcome after an action; visitor and holder default to null when callers leave them out.
     */
    data class ActionResult(
        val ok: Boolean,
        val message: String,
        val visitor: ScannerVisitorDto? = null,
        val holder: ScanHolder? = null,
    ) : ScanState
}
