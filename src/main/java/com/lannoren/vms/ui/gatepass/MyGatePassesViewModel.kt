/*
 * Builds and maintains the My Passes screen state: it fetches the requester's gate passes and
 * institute visits in parallel, merges them into one list ordered newest first, and runs the
 * actions of the per-card sheet. Every change goes through update on _uiState, which is exposed
 * read-only as uiState. selectItem sets the card the sheet works on, and loadQrWithLocation reads
 * that selection, so it does nothing until a card is selected. A successful withdraw also calls
 * load, so the list is fetched again.
 */
package com.lannoren.vms.ui.gatepass

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lannoren.vms.data.network.ApiResult
import com.lannoren.vms.data.repository.EmployeeGatePassRepository
import com.lannoren.vms.data.repository.InstituteVisitRepository
import com.lannoren.vms.ui.scan.ScanFix
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** Sort key for the My Passes feed: creation time, falling back to the departure or visit date. */
private fun MyPassItem.sortKey(): String = when (this) {
    is MyPassItem.Pass -> pass.createdAt ?: pass.expectedDeparture ?: ""
    is MyPassItem.Visit -> visit.createdAt ?: visit.visitDate ?: ""
}

class MyGatePassesViewModel(
    private val gatePassRepository: EmployeeGatePassRepository,
    private val instituteVisitRepository: InstituteVisitRepository,
) : ViewModel() {

    private val _uiState = MutableStateFlow(MyGatePassesUiState())
    val uiState: StateFlow<MyGatePassesUiState> = _uiState.asStateFlow()

    /**
     * Loading starts as soon as the view model is created, which matches the isLoading default of
     * true in the initial state.
     */
    init {
        load()
    }

    fun load() {
        viewModelScope.launch {
            // Only errorMessage is cleared here. Once a forbidden response sets notPermitted, it
            // is never reset, so it stays true on later reloads.
            _uiState.update {
                it.copy(
                    isLoading = true,
                    errorMessage = null,
                )
            }
            // Both requests start before either is awaited, so they run at the same time inside
            // the launched coroutine. The order of the awaits does not delay the visits request.
            val passesDeferred = async { gatePassRepository.myGatePasses() }
            val visitsDeferred = async { instituteVisitRepository.myVisits() }
            val passesResult = passesDeferred.await()
            val visitsResult = visitsDeferred.await()
            when (passesResult) {
                is ApiResult.Success -> {
                    val passItems = passesResult.data.data.map { MyPassItem.Pass(it) }
                    // A failed visits request does not block the gate pass list.
                    val visitItems =
                        when (visitsResult) {
                            is ApiResult.Success -> visitsResult.data.data.map { MyPassItem.Visit(it) }
                            is ApiResult.Error -> emptyList()
                        }
                    // The keys are compared as strings, so the order matches time order only when
                    // the timestamps share a fixed-width format such as ISO-8601. An item with no
                    // dates gets "" and sorts last.
                    val combined =
                        (passItems + visitItems).sortedByDescending {
                            it.sortKey()
                        }
                    // The items list is replaced as a whole. selectedItem is left alone, so an
                    // open sheet keeps the copy it already had.
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            items = combined,
                        )
                    }
                }

                is ApiResult.Error ->
                    if (passesResult.isForbidden) {
                        // A forbidden response sets notPermitted and leaves items as they were
                        // instead of showing an error message.
                        _uiState.update {
                            it.copy(
                                isLoading = false,
                                notPermitted = true,
                            )
                        }
                    } else {
                        _uiState.update {
                            it.copy(
                                isLoading = false,
                                errorMessage = passesResult.message,
                            )
                        }
                    }
            }
        }
    }

    /**
     * Passing null closes the sheet. The sheet message and error are cleared so that text from an
     * earlier card does not appear on a newly chosen one.
     */
    fun selectItem(item: MyPassItem?) {
        _uiState.update {
            it.copy(
                selectedItem = item,
                sheetMessage = null,
                sheetError = null,
            )
        }
    }

    fun resendApprovalRequest(gatePassId: Int) {
        // This makes repeated taps a no-op while a resend is running. The flag is set inside the
        // coroutine and cleared on both outcomes.
        if (_uiState.value.isResending) {
            return
        }
        viewModelScope.launch {
            _uiState.update {
                it.copy(
                    isResending = true,
                    sheetMessage = null,
                    sheetError = null,
                )
            }
            // On success, a blank server message (empty or whitespace only) is replaced by the
            // default text.
            when (val result = gatePassRepository.resend(gatePassId)) {
                is ApiResult.Success ->
                    _uiState.update {
                        it.copy(
                            isResending = false,
                            sheetMessage =
                                result.data.message.ifBlank {
                                    "Approval request sent again."
                                },
                        )
                    }

                is ApiResult.Error ->
                    _uiState.update {
                        it.copy(
                            isResending = false,
                            sheetError = result.message,
                        )
                    }
            }
        }
    }

    fun withdraw(
        gatePassId: Int,
        reason: String?,
    ) {
        // This follows the same single-flight rule as resendApprovalRequest, using its own
        // isWithdrawing flag.
        if (_uiState.value.isWithdrawing) {
            return
        }
        viewModelScope.launch {
            _uiState.update {
                it.copy(
                    isWithdrawing = true,
                    sheetMessage = null,
                    sheetError = null,
                )
            }
            when (val result = gatePassRepository.withdraw(gatePassId, reason)) {
                is ApiResult.Success -> {
                    // gatePass can be null. In that case the sheet keeps the previously selected
                    // item instead of being cleared.
                    val updated = result.data.gatePass
                    _uiState.update {
                        it.copy(
                            isWithdrawing = false,
                            sheetMessage =
                                result.data.message.ifBlank {
                                    "Gate pass withdrawn."
                                },
                            selectedItem = updated?.let { p -> MyPassItem.Pass(p) } ?: it.selectedItem,
                        )
                    }
                    // The list is refetched so that the card shows its withdrawn state. load
                    // launches its own coroutine and sets isLoading while it runs.
                    load()
                }

                is ApiResult.Error ->
                    _uiState.update {
                        it.copy(
                            isWithdrawing = false,
                            sheetError = result.message,
                        )
                    }
            }
        }
    }

    /**
     * The fix is sent with a show request for the selected card. On success, the selection is
     * replaced with the server's fresh copy, which then carries whatever the response returns,
     * presumably the QR data. The repository is chosen by whether the card is a gate pass or a
     * visit. The selection is read once, before the coroutine starts.
     */
    fun loadQrWithLocation(fix: ScanFix) {
        val selected = _uiState.value.selectedItem ?: return
        viewModelScope.launch {
            when (selected) {
                is MyPassItem.Pass ->
                    when (val result = gatePassRepository.show(selected.pass.id, fix)) {
                        is ApiResult.Success ->
                            _uiState.update {
                                it.copy(selectedItem = MyPassItem.Pass(result.data.gatePass))
                            }

                        is ApiResult.Error ->
                            _uiState.update {
                                // This failure goes to the screen-wide errorMessage, not
                                // sheetError.
                                it.copy(errorMessage = result.message)
                            }
                    }

                is MyPassItem.Visit ->
                    when (
                        val result = instituteVisitRepository.show(selected.visit.id, fix)
                    ) {
                        is ApiResult.Success ->
                            _uiState.update {
                                it.copy(selectedItem = MyPassItem.Visit(result.data.visit))
                            }

                        is ApiResult.Error ->
                            _uiState.update {
                                // As in the gate-pass branch, the failure goes to the screen-wide
                                // errorMessage.
                                it.copy(errorMessage = result.message)
                            }
                    }
            }
        }
    }

    /**
     * This opens a gate pass by id whether or not it is in the loaded list. It calls show without
     * a fix, and unlike selectItem it does not clear the sheet message or error.
     */
    fun selectPassById(gatePassId: Int) {
        viewModelScope.launch {
            when (val result = gatePassRepository.show(gatePassId)) {
                is ApiResult.Success ->
                    _uiState.update {
                        it.copy(selectedItem = MyPassItem.Pass(result.data.gatePass))
                    }

                is ApiResult.Error ->
                    _uiState.update {
                        it.copy(errorMessage = result.message)
                    }
            }
        }
    }
}
