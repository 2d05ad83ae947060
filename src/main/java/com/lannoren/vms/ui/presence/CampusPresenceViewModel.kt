/*
 * Loads the campus presence list for the active tab through the repository, filtered by an
 * optional search term, and publishes the result in one immutable state flow. Construction starts
 * the first load. Switching to a different tab clears the search and reloads, and each search
 * change reloads. Every load cancels the one before it, reads the tab and search from the current
 * state, and then either replaces the counts and rows or records the error message. All three tabs
 * fill the same stat fields; they differ only in how server items become rows.
 */
package com.lannoren.vms.ui.presence

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lannoren.vms.data.network.ApiResult
import com.lannoren.vms.data.repository.GateDashboardRepository
import com.lannoren.vms.util.formatIsoDateTime
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Drives the tabbed campus presence lists and stat counts.
 */
class CampusPresenceViewModel(
    private val repository: GateDashboardRepository,
    initialTab: CampusPresenceTab,
) : ViewModel() {
    /**
     * Only the tab is set here; the load started in init fills in the counts and rows.
     */
    private val _uiState = MutableStateFlow(CampusPresenceUiState(activeTab = initialTab))
    val uiState: StateFlow<CampusPresenceUiState> = _uiState.asStateFlow()

    /** The load in flight; a newer one cancels it, so a late answer can't overwrite the newer list. */
    private var loadJob: Job? = null

    init {
        load()
    }

    fun onTabSelected(tab: CampusPresenceTab) {
        // Selecting the tab that is already active does nothing, so the search text is kept and
        // nothing is fetched again.
        if (tab == _uiState.value.activeTab) return
        // The search has to be cleared before load, because load reads the search from this state;
        // otherwise the new tab would open filtered by the old term.
        _uiState.update { it.copy(activeTab = tab, search = "") }
        load()
    }

    fun onSearchChange(value: String) {
        // There is no debounce, so each keystroke starts a request, but load cancels the earlier
        // one, so only the latest term's answer lands.
        _uiState.update { it.copy(search = value) }
        load()
    }

    fun load() {
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            // The old error is cleared when loading starts so it is not shown next to fresh
            // results.
            _uiState.update { it.copy(isLoading = true, error = null) }
            val state = _uiState.value
            // The term is trimmed, and a blank term becomes null, so the repository is called
            // without a filter: "  ana " becomes "ana", and "   " becomes null.
            val q = state.search.trim().ifBlank { null }
            when (state.activeTab) {
                // Every tab's response carries all three stats, so each load refreshes every
                // counter; on an error only isLoading and error change, and the previous rows and
                // counts stay on screen.
                CampusPresenceTab.VISITORS -> when (val r = repository.campusPresenceVisitors(q)) {
                    is ApiResult.Success -> {
                        // The rows sit one level deeper, in body.data.data, next to stats.
                        val body = r.data
                        _uiState.update {
                            it.copy(
                                isLoading = false,
                                visitorCount = body.stats.visitors,
                                vendorCount = body.stats.vendors,
                                employeeCount = body.stats.employees,
                                rows = body.data.data.map { v ->
                                    PresenceRowUi(
                                        id = v.id,
                                        title = v.fullName,
                                        subtitle = listOfNotNull(v.host, v.department).joinToString(" · ").ifBlank { null },
                                        photoUrl = v.photoUrl,
                                        timeLabel = formatIsoDateTime(v.inTime),
                                    )
                                },
                            )
                        }
                    }
                    is ApiResult.Error -> _uiState.update { it.copy(isLoading = false, error = r.message) }
                }
                CampusPresenceTab.VENDORS -> when (val r = repository.campusPresenceVendors(q)) {
                    is ApiResult.Success -> {
                        // A vendor row falls back to "Unknown vendor" when vendorName is null, and
                        // its subtitle is companyName as sent.
                        val body = r.data
                        _uiState.update {
                            it.copy(
                                isLoading = false,
                                visitorCount = body.stats.visitors,
                                vendorCount = body.stats.vendors,
                                employeeCount = body.stats.employees,
                                rows = body.data.data.map { v ->
                                    PresenceRowUi(
                                        id = v.id,
                                        title = v.vendorName ?: "Unknown vendor",
                                        subtitle = v.companyName,
                                        photoUrl = v.photoUrl,
                                        timeLabel = formatIsoDateTime(v.inTime),
                                    )
                                },
                            )
                        }
                    }
                    is ApiResult.Error -> _uiState.update { it.copy(isLoading = false, error = r.message) }
                }
                CampusPresenceTab.EMPLOYEES -> when (val r = repository.campusPresenceEmployees(q)) {
                    is ApiResult.Success -> {
                        val body = r.data
                        // Employee rows take their time label from outTime, while the visitor and
                        // vendor rows use inTime.
                        _uiState.update {
                            it.copy(
                                isLoading = false,
                                visitorCount = body.stats.visitors,
                                vendorCount = body.stats.vendors,
                                employeeCount = body.stats.employees,
                                rows = body.data.data.map { e ->
                                    PresenceRowUi(
                                        id = e.id,
                                        title = e.employeeName ?: "Unknown",
                                        subtitle = listOfNotNull(e.employeeCode, e.department).joinToString(" · ").ifBlank { null },
                                        photoUrl = e.photoUrl,
                                        timeLabel = formatIsoDateTime(e.outTime),
                                    )
                                },
                            )
                        }
                    }
                    is ApiResult.Error -> _uiState.update { it.copy(isLoading = false, error = r.message) }
                }
            }
        }
    }
}
