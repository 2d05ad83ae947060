/*
 * Runs a QR pass scanner screen, turning camera scans, typed codes, confirmation taps and gate
 * photos into repository calls and exposing the outcome as one ScanState inside a StateFlow. Most
 * paths go through processPayload, which sends a payload to the repository, and
 * handleProcessResponse, which maps the returned action to the next screen state. Confirmations
 * resend the same payload with confirmed or entryDecision set. A photo retake stores the state it
 * interrupted and returns to it afterwards. lastScannedPayload is shared by the debounce check and
 * the retake flow, and the reset methods clear it.
 */
package com.lannoren.vms.ui.scan

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lannoren.vms.data.api.dto.ScanAction
import com.lannoren.vms.data.api.dto.ScanProcessResponse
import com.lannoren.vms.data.api.dto.ScannerVisitorDto
import com.lannoren.vms.data.network.ApiResult
import com.lannoren.vms.data.repository.ScannerRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ScanViewModel(
    private val scannerRepository: ScannerRepository,
) : ViewModel() {

    private val _uiState = MutableStateFlow(ScanUiState())
    val uiState: StateFlow<ScanUiState> = _uiState.asStateFlow()

    /**
     * Debounce memory for onQrScanned; startRetakePhoto also reads lastScannedPayload when
     * retaking from a result screen.
     */
    private var lastScannedPayload: String? = null
    private var lastScanAtMs: Long = 0L
    private val debounceWindowMs = 2000L

    fun onQrScanned(payload: String) {
        // Frames that arrive while processing, awaiting a confirmation or showing a result are
        // dropped, so only one request is in flight from scanning.
        if (_uiState.value.state !is ScanState.Scanning) return
        val now = System.currentTimeMillis()
        // Ignore the same payload scanned again within the debounce window.
        if (payload == lastScannedPayload && now - lastScanAtMs < debounceWindowMs) return
        // Only accepted scans update the timestamp, so the window runs from the last accepted
        // scan. For example, the same payload at 1000 ms and again at 2500 ms gives 1500 < 2000
        // and is ignored, while a different payload passes at once.
        lastScannedPayload = payload
        lastScanAtMs = now
        processPayload(payload)
    }

    fun toggleManualEntry(show: Boolean) {
        // The typed code is cleared whenever the panel opens or closes.
        _uiState.update { it.copy(showManualEntry = show, manualCode = "") }
    }

    fun onManualCodeChange(value: String) {
        _uiState.update { it.copy(manualCode = value) }
    }

    fun submitManualCode() {
        // A whitespace-only entry trims to blank and does nothing.
        val code = _uiState.value.manualCode.trim()
        if (code.isBlank()) return
        viewModelScope.launch {
            // The panel is hidden and Processing is shown before the lookup, so the user cannot
            // submit again while it runs.
            _uiState.update { it.copy(state = ScanState.Processing, showManualEntry = false) }
            when (val result = scannerRepository.lookup(code)) {
                is ApiResult.Success -> {
                    _uiState.update { it.copy(manualCode = "") }
                    // The lookup resolves the typed code to a payload, which then takes the same
                    // path as a scanned QR.
                    processPayload(result.data.payload)
                }
                is ApiResult.Error -> {
                    _uiState.update {
                        it.copy(
                            state = ScanState.ActionResult(
                                ok = false,
                                message = result.message,
                            ),
                        )
                    }
                }
            }
        }
    }

    fun confirmEntry(payload: String, allow: Boolean) {
        // The decision reaches the repository as the string "allow" or "deny".
        processPayload(payload, entryDecision = if (allow) "allow" else "deny")
    }

    fun confirmDuplicate(payload: String) {
        // Duplicate and checkout confirmations send the same request, the payload with confirmed
        // set to true.
        processPayload(payload, confirmed = true)
    }

    fun confirmCheckout(payload: String) {
        processPayload(payload, confirmed = true)
    }

    fun cancelCheckout() {
        // Cancelling makes no repository call and only returns to scanning.
        resetToScanning()
    }

    fun cancelDuplicate() {
        resetToScanning()
    }

    /**
     * Answers a NEED_PHOTO response, and the reply is mapped by handleProcessResponse just like a
     * normal process call.
     */
    fun onGatePhotoCaptured(payload: String, photoDataUri: String) {
        viewModelScope.launch {
            _uiState.update { it.copy(state = ScanState.Processing) }
            when (val result = scannerRepository.capturePhotoCheckIn(payload, photoDataUri)) {
                is ApiResult.Success -> handleProcessResponse(payload, result.data)
                is ApiResult.Error -> {
                    _uiState.update {
                        it.copy(
                            state = ScanState.ActionResult(
                                ok = false,
                                message = result.message,
                            ),
                        )
                    }
                }
            }
        }
    }

    fun startRetakePhoto() {
        // The state is read before any update so it can be stored as returnTo.
        val current = _uiState.value.state
        // The message is cleared even when the method returns early below.
        _uiState.update { it.copy(message = null) }
        // The payload comes from the confirmation state itself, or from the last accepted scan on
        // a result screen. Any other state leaves the method with no state change.
        val payload = when (current) {
            is ScanState.AwaitingConfirmEntry -> current.payload
            is ScanState.AwaitingDuplicateConfirm -> current.payload
            is ScanState.ActionResult -> lastScannedPayload
            else -> null
        } ?: return
        _uiState.update {
            it.copy(
                state = ScanState.RetakingPhoto(payload = payload, returnTo = current),
            )
        }
    }

    fun cancelRetakePhoto() {
        // Does nothing unless a retake is in progress.
        val current = _uiState.value.state as? ScanState.RetakingPhoto ?: return
        _uiState.update { it.copy(state = current.returnTo) }
    }

    fun onRetakePhotoCaptured(photoDataUri: String) {
        // The retaking state is captured before it is replaced by Processing, so returnTo survives
        // the request.
        val current = _uiState.value.state as? ScanState.RetakingPhoto ?: return
        viewModelScope.launch {
            _uiState.update { it.copy(state = ScanState.Processing) }
            when (val result = scannerRepository.retakePhoto(current.payload, photoDataUri)) {
                is ApiResult.Success -> {
                    // When the reply includes a visitor, the restored state shows the refreshed
                    // visitor. On error, the previous state comes back with the error message.
                    val visitor = result.data.visitor
                    _uiState.update {
                        it.copy(
                            state = if (visitor != null) {
                                current.returnTo.withVisitor(visitor)
                            } else {
                                current.returnTo
                            },
                            message = null,
                        )
                    }
                }
                is ApiResult.Error -> {
                    _uiState.update {
                        it.copy(
                            state = current.returnTo,
                            message = result.message,
                        )
                    }
                }
            }
        }
    }

    /**
     * States without a visitor field are returned unchanged.
     */
    private fun ScanState.withVisitor(visitor: ScannerVisitorDto): ScanState = when (this) {
        is ScanState.AwaitingConfirmEntry -> copy(visitor = visitor)
        is ScanState.AwaitingDuplicateConfirm -> copy(visitor = visitor)
        is ScanState.ActionResult -> copy(visitor = visitor)
        else -> this
    }

    fun onExitHandled() {
        // Clearing the payload lets the same pass be scanned again at once after leaving.
        lastScannedPayload = null
        _uiState.update { it.copy(exitScanner = false, state = ScanState.Scanning) }
    }

    fun resetToScanning() {
        // Clearing the payload skips the debounce, so the same pass can be rescanned immediately
        // after a reset.
        lastScannedPayload = null
        _uiState.update {
            it.copy(
                state = ScanState.Scanning,
                message = null,
            )
        }
    }

    private fun processPayload(
        payload: String,
        confirmed: Boolean? = null,
        entryDecision: String? = null,
    ) {
        viewModelScope.launch {
            // Processing is set before the call, which also blocks new camera scans through the
            // Scanning check in onQrScanned.
            _uiState.update { it.copy(state = ScanState.Processing) }
            when (val result = scannerRepository.process(
                payload,
                confirmed = confirmed,
                entryDecision = entryDecision,
            )) {
                is ApiResult.Success -> handleProcessResponse(payload, result.data)
                is ApiResult.Error -> {
                    _uiState.update {
                        it.copy(
                            state = ScanState.ActionResult(
                                ok = false,
                                message = result.message,
                            ),
                        )
                    }
                }
            }
        }
    }

    private fun handleProcessResponse(payload: String, response: ScanProcessResponse) {
        // A null action becomes an empty string and falls through to the else branch.
        val newState: ScanState = when (response.action.orEmpty()) {
            ScanAction.RAPID_SCAN -> {
                // exitScanner is set in a separate update before the state is written at the end
                // of this method.
                if (response.exitScanner) {
                    _uiState.update { it.copy(exitScanner = true) }
                }
                ScanState.ActionResult(
                    ok = false,
                    message = response.message ?: "Pass was just scanned. Wait before scanning again.",
                )
            }
            ScanAction.CONFIRM_ENTRY -> {
                val visitor = response.visitor
                // A CONFIRM_ENTRY reply without a visitor cannot show the confirm screen, so it
                // becomes a plain result.
                if (visitor != null) {
                    ScanState.AwaitingConfirmEntry(visitor, payload)
                } else {
                    ScanState.ActionResult(
                        ok = response.ok,
                        message = response.message ?: "Unexpected response.",
                    )
                }
            }
            ScanAction.DUPLICATE_ENTRY -> ScanState.AwaitingDuplicateConfirm(
                visitor = response.visitor,
                message = response.message
                    ?: "This pass is already marked IN — confirm before proceeding.",
                payload = payload,
            )
            ScanAction.NEED_PHOTO -> ScanState.AwaitingPhotoCapture(payload = payload)
            // Check-in and check-out always show ok = true, whatever response.ok holds.
            ScanAction.CHECK_IN,
            ScanAction.CHECK_OUT,
            -> ScanState.ActionResult(
                ok = true,
                message = response.message ?: "Done.",
                visitor = response.visitor,
                holder = response.holder,
            )
            ScanAction.CONFIRM_OUT -> ScanState.AwaitingCheckoutConfirm(
                holder = response.holder,
                message = response.message ?: "Confirm checkout for this pass holder.",
                payload = payload,
            )
            in ScanAction.GATE_PASS_TERMINAL -> ScanState.ActionResult(
                ok = response.ok,
                message = response.message ?: "Done.",
                visitor = response.visitor,
                holder = response.holder,
            )
            else -> ScanState.ActionResult(
                ok = response.ok,
                message = response.message ?: "Could not process this pass.",
                visitor = response.visitor,
                holder = response.holder,
            )
        }
        // Each branch only builds the state, and this single update publishes it.
        _uiState.update { it.copy(state = newState) }
    }
}
