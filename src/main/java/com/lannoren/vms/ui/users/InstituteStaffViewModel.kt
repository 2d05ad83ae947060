/*
 * Loads the staff list from the user management repository and publishes it as one
 * InstituteStaffUiState flow. Construction, each search edit and each filter change all call load,
 * which reads the search and filter back out of the current state. Because of that, the setters
 * write the new value into state first and only then reload. Each load cancels the job before it,
 * so only the newest request can finish and update the screen.
 */
package com.lannoren.vms.ui.users

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lannoren.vms.data.network.ApiResult
import com.lannoren.vms.data.repository.UserManagementRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class InstituteStaffViewModel(
    private val repository: UserManagementRepository
) : ViewModel() {

    private val _uiState = MutableStateFlow(InstituteStaffUiState())
    val uiState: StateFlow<InstituteStaffUiState> = _uiState.asStateFlow()

    /** The load in flight; a newer one cancels it, so a late answer can't overwrite the newer list. */
    private var loadJob: Job? = null

    /**
     * The first load runs with the defaults: an empty search and the ACTIVE filter. isLoading
     * already starts true.
     */
    init { load() }

    fun onSearchChange(value: String) {
        // Every keystroke starts a new request, and the previous one is cancelled in load.
        _uiState.update { it.copy(search = value) }
        load()
    }

    fun onFilterSelected(filter: StaffStatusFilter) {
        _uiState.update { it.copy(activeFilter = filter) }
        load()
    }

    fun load() {
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            // Clearing errorMessage here stops a failure from an earlier load from staying on
            // screen while the retry runs.
            _uiState.update { it.copy(isLoading = true, errorMessage = null) }
            // This reads the state after the update, so it holds the search or filter just written
            // by onSearchChange or onFilterSelected.
            val filters      = _uiState.value
            // For example, INACTIVE becomes "inactive", while ALL sends a null status.
            val status       = when (filters.activeFilter) {
                StaffStatusFilter.ACTIVE   -> "active"
                StaffStatusFilter.INACTIVE -> "inactive"
                StaffStatusFilter.ALL      -> null
            }
            // The search is trimmed before it is sent, so "  ann " goes as "ann". A blank or
            // whitespace-only search is sent as null.
            when (val result = repository.list(
                search = filters.search.trim().ifBlank { null },
                status = status
            )) {
                is ApiResult.Success -> _uiState.update {
                    // On success the list is replaced wholesale. On error the earlier staff list
                    // is kept unchanged.
                    it.copy(isLoading = false, staff = result.data.data)
                }
                is ApiResult.Error   -> if (result.isForbidden) {
                    _uiState.update { it.copy(isLoading = false, notAvailableForRole = true) }
                } else {
                    _uiState.update { it.copy(isLoading = false, errorMessage = result.message) }
                }
            }
        }
    }
}
