/*
 * Fetches help HTML through the repository and publishes it as a HelpUiState stream; loading
 * starts once at construction, and load can be called again to retry or refresh.
 */
package com.lannoren.vms.ui.help

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lannoren.vms.data.network.ApiResult
import com.lannoren.vms.data.repository.HelpRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class HelpViewModel(
    private val repository: HelpRepository,
) : ViewModel() {

    /**
     * Only this class writes the mutable flow; observers get the read-only view below.
     */
    private val _uiState = MutableStateFlow(HelpUiState())
    val uiState: StateFlow<HelpUiState> = _uiState.asStateFlow()

    init {
        load()
    }

    fun load() {
        viewModelScope.launch {
            // Previously loaded html stays visible while reloading.
            _uiState.update { it.copy(isLoading = true, errorMessage = null) }
            // On failure html keeps its old value, so stale content and the error message can
            // appear together.
            when (val result = repository.content()) {
                is ApiResult.Success -> _uiState.update {
                    it.copy(isLoading = false, html = result.data.html)
                }
                is ApiResult.Error -> _uiState.update {
                    it.copy(isLoading = false, errorMessage = result.message)
                }
            }
        }
    }
}
