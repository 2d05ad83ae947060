/*
 * Keeps a student's grievance list, their report permission and note, and one selected case's
 * detail in a single immutable state exposed as a StateFlow. Creating the view model triggers
 * load, which fetches the list and then the metadata, one after the other. Select resets the
 * detail, then fetches the chosen case's history and drops replies for cases no longer selected.
 * Errors are rewritten by friendlyMessage before they reach the error field, and dismissMessage
 * clears them.
 */
package com.lannoren.vms.ui.grievance

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lannoren.vms.data.api.dto.GrievanceDto
import com.lannoren.vms.data.network.ApiResult
import com.lannoren.vms.data.repository.StudentRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class StudentGrievancesViewModel(private val repository: StudentRepository) : ViewModel() {
    /**
     * Every change goes through update with copy, so coroutines that run at once each change only
     * their own fields and don't overwrite the others' results.
     */
    private val _uiState = MutableStateFlow(StudentGrievancesUiState())
    val uiState: StateFlow<StudentGrievancesUiState> = _uiState.asStateFlow()
    init { load() }

    fun load() {
        viewModelScope.launch {
            // Clearing error here hides an earlier failure while a retry is loading.
            _uiState.update { it.copy(isLoading = true, error = null) }
            when (val res = repository.myGrievances()) {
                is ApiResult.Success -> _uiState.update { it.copy(isLoading = false, grievances = res.data.data) }
                is ApiResult.Error -> _uiState.update { it.copy(isLoading = false, error = res.friendlyMessage()) }
            }
            // Runs only after the list request finishes. A failure here is ignored, so canReport
            // and note keep their previous values.
            when (val res = repository.grievanceMeta()) {
                is ApiResult.Success -> _uiState.update { it.copy(canReport = res.data.canReport, note = res.data.note) }
                is ApiResult.Error -> Unit
            }
        }
    }

    /**
     * Passing null closes the detail: selected becomes null, isDetailLoading becomes false, and no
     * request is sent.
     */
    fun select(grievance: GrievanceDto?) {
        _uiState.update {
            it.copy(
                selected = grievance,
                timeline = emptyList(),
                isDetailLoading = grievance != null,
                message = null,
            )
        }
        if (grievance == null) return
        // The id is kept so the reply can be compared with whatever is selected when it arrives.
        val id = grievance.id
        viewModelScope.launch {
            when (val res = repository.showGrievance(id)) {
                is ApiResult.Success -> _uiState.update { s ->
                    // Ignore the response if the student has since opened another case.
                    if (s.selected?.id != id) s else s.copy(
                        isDetailLoading = false,
                        selected = res.data.grievance,
                        timeline = res.data.history,
                    )
                }
                is ApiResult.Error -> _uiState.update {
                    // This branch applies whatever case is selected now, clearing isDetailLoading
                    // and setting error.
                    it.copy(
                        isDetailLoading = false,
                        error = res.friendlyMessage(),
                    )
                }
            }
        }
    }

    fun dismissMessage() = _uiState.update { it.copy(error = null, message = null) }
}

// Replaces not-found and forbidden server errors with plain-language messages.
fun ApiResult.Error.friendlyMessage(): String = when {
    // Not-found is checked first, so an error flagged both ways shows the server-update message.
    isNotFound -> GRIEVANCE_SERVER_NOT_UPDATED
    isForbidden -> GRIEVANCE_HOSTELLERS_ONLY
    else -> message
}

const val GRIEVANCE_HOSTELLERS_ONLY =
    "Grievances are for students living in a hostel. If you have moved into one, update your residence details in your profile."

const val GRIEVANCE_SERVER_NOT_UPDATED =
    "Grievances need the latest server update. Please ask your hostel office."
