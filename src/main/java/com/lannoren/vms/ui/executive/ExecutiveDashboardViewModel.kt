/*
 * Fetches the admin dashboard and publishes it as one immutable state for the executive screen.
 * Each load call moves the state from loading to either filled data, a not-permitted flag or an
 * error message.
 */
package com.lannoren.vms.ui.executive

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lannoren.vms.data.network.ApiResult
import com.lannoren.vms.data.repository.AdminDashboardRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

// ═════════════════════════════════════════════════════════════════════════════
// VIEW MODEL
// ═════════════════════════════════════════════════════════════════════════════

class ExecutiveDashboardViewModel(
    private val repository: AdminDashboardRepository,
) : ViewModel() {

    private val _uiState = MutableStateFlow(ExecutiveDashboardUiState())
    val uiState: StateFlow<ExecutiveDashboardUiState> = _uiState.asStateFlow()

    /**
     * Fetching starts at construction, so the default isLoading true matches the first emitted
     * state.
     */
    init { load() }

    fun load() {
        viewModelScope.launch {
            // A retry hides any earlier error while the new request runs.
            _uiState.update { it.copy(isLoading = true, errorMessage = null) }
            when (val result = repository.admin()) {
                is ApiResult.Success -> {
                    // periodLabel becomes an empty string when the response has no date range or
                    // no label.
                    val data = result.data
                    _uiState.update { s ->
                        s.copy(
                            isLoading  = false,
                            periodLabel = data.dateRange?.label ?: "",
                            stats      = data.stats,
                            visitorTrend    = data.visitorTrend,
                            gatePassTrend   = data.gatePassTrend,
                            visitorStatusDist = data.visitorStatusDist,
                        )
                    }
                }
                is ApiResult.Error -> {
                    // Forbidden responses set notPermitted rather than a message; load never
                    // resets notPermitted to false.
                    if (result.isForbidden) {
                        _uiState.update { it.copy(isLoading = false, notPermitted = true) }
                    } else {
                        // Stats and trends from an earlier success are kept on failure.
                        _uiState.update { it.copy(isLoading = false, errorMessage = result.message) }
                    }
                }
            }
        }
    }
}
