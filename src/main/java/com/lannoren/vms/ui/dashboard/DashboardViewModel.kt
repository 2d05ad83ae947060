/*
 * Loads campus presence from the gate dashboard repository and publishes the outcome as a single
 * DashboardUiState stream. Construction seeds the state with the signed-in user name and starts
 * the first load, and later calls to load repeat the same request. Each load sets the loading
 * flag, then either fills the stats and recent activity, hides the stats on a forbidden error, or
 * records an error message.
 */
package com.lannoren.vms.ui.dashboard

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lannoren.vms.data.network.ApiResult
import com.lannoren.vms.data.repository.AuthRepository
import com.lannoren.vms.data.repository.GateDashboardRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class DashboardViewModel(
    private val gateDashboardRepository: GateDashboardRepository,
    authRepository: AuthRepository
) : ViewModel() {

    private val _uiState = MutableStateFlow(
        DashboardUiState(userName = authRepository.signedInUserName ?: "")
    )
    /**
     * Read-only view for observers, so that only this class writes through _uiState.
     */
    val uiState: StateFlow<DashboardUiState> = _uiState.asStateFlow()

    init {
        load()
    }

    fun load() {
        viewModelScope.launch {
            // Clears any earlier error before the request, because the success and forbidden
            // branches never reset errorMessage themselves.
            _uiState.update { it.copy(isLoading = true, errorMessage = null) }
            when (val result = gateDashboardRepository.campusPresence()) {
                is ApiResult.Success -> {
                    val p = result.data
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            statsAvailable = true,
                            visitorsOnCampus = p.stats.visitors,
                            vendorsOnCampus = p.stats.vendors,
                            employeesOnCampus = p.stats.employees,
                            recentActivity = p.data.data
                        )
                    }
                }
                is ApiResult.Error -> {
                    // A forbidden result hides the stats panel and empties the activity list but
                    // keeps the previous counts, while other errors keep the stats and activity
                    // and only set the message.
                    if (result.isForbidden) {
                        _uiState.update {
                            it.copy(
                                isLoading = false,
                                statsAvailable = false,
                                recentActivity = emptyList()
                            )
                        }
                    } else {
                        _uiState.update {
                            it.copy(
                                isLoading = false,
                                errorMessage = result.message
                            )
                        }
                    }
                }
            }
        }
    }
}
