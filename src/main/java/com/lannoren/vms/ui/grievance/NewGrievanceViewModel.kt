/*
 * Drives a new-grievance form: on creation it fetches grievance metadata from the repository into
 * one UI state flow, form callbacks edit that state, and submit validates it before sending a
 * create request. Every change goes through update on the same MutableStateFlow, so observers see
 * one consistent snapshot. Metadata loading and submission run as coroutines in viewModelScope,
 * each setting a loading or submitting flag at the start and clearing it when the result arrives.
 * Editing the subcategory, title or description clears any shown validation error.
 */
package com.lannoren.vms.ui.grievance

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lannoren.vms.data.api.dto.CreateGrievanceRequest
import com.lannoren.vms.data.api.dto.IdNameDto
import com.lannoren.vms.data.network.ApiResult
import com.lannoren.vms.data.repository.StudentRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * State/logic holder for the new grievance form. Loads the category taxonomy
 * and hostel info, validates the input and submits the grievance.
 */
class NewGrievanceViewModel(
    private val repository: StudentRepository
) : ViewModel() {

    private val _uiState = MutableStateFlow(NewGrievanceUiState())
    val uiState: StateFlow<NewGrievanceUiState> = _uiState.asStateFlow()

    init {
        loadMeta()
    }

    fun loadMeta() {
        viewModelScope.launch {
            // Clears an earlier metaError so that calling loadMeta again, as a retry, does not
            // keep showing the old failure while loading.
            _uiState.update { it.copy(isLoadingMeta = true, metaError = null) }
            when (val result = repository.grievanceMeta()) {
                is ApiResult.Success -> {
                    val meta = result.data
                    // Keeps a main category the user already chose when metadata reloads;
                    // otherwise it defaults to the first category's id, or null when the list is
                    // empty.
                    _uiState.update {
                        it.copy(
                            isLoadingMeta = false,
                            categories = meta.categories,
                            hostel = meta.hostel,
                            note = meta.note,
                            mainCategoryId = it.mainCategoryId ?: meta.categories.firstOrNull()?.id
                        )
                    }
                }
                is ApiResult.Error -> _uiState.update {
                    it.copy(isLoadingMeta = false, metaError = result.friendlyMessage())
                }
            }
        }
    }

    fun onMainCategorySelected(id: Int) {
        // Reselecting the current category returns the state unchanged, so the chosen subcategory
        // survives; a different id drops the subcategory and any validation error.
        _uiState.update { state ->
            if (state.mainCategoryId == id) state
            else state.copy(mainCategoryId = id, subcategory = null, validationError = null)
        }
    }

    fun onSubcategorySelected(sub: IdNameDto) {
        _uiState.update { it.copy(subcategory = sub, validationError = null) }
    }

    fun onTitleChange(value: String) = _uiState.update { it.copy(title = value, validationError = null) }

    fun onDescriptionChange(value: String) = _uiState.update { it.copy(description = value, validationError = null) }

    fun onAnonymousChange(value: Boolean) = _uiState.update { it.copy(isAnonymous = value) }

    fun onPhotoCaptured(dataUri: String) = _uiState.update { it.copy(photoDataUri = dataUri) }

    fun removePhoto() = _uiState.update { it.copy(photoDataUri = null) }

    fun submit() {
        val s = _uiState.value
        // Checks run in order and only the first failure is reported, so a missing subcategory
        // with a blank title shows only the subcategory message.
        val problem = when {
            s.subcategory == null -> "Please choose what your grievance is about."
            s.title.isBlank() -> "Please give your grievance a short title."
            s.description.isBlank() -> "Please describe the problem."
            else -> null
        }
        if (problem != null) {
            _uiState.update { it.copy(validationError = problem) }
            return
        }
        viewModelScope.launch {
            _uiState.update { it.copy(isSubmitting = true, submitError = null) }
            // The request uses snapshot s taken before launch, and requireNotNull cannot throw
            // because validation already returned when subcategory was null; title and description
            // are trimmed.
            val result = repository.createGrievance(
                CreateGrievanceRequest(
                    hostelIssueCategoryId = requireNotNull(s.subcategory).id,
                    title = s.title.trim(),
                    description = s.description.trim(),
                    isAnonymous = s.isAnonymous,
                    attachmentData = s.photoDataUri
                )
            )
            when (result) {
                is ApiResult.Success -> _uiState.update {
                    // A non-null created value is how observers learn the grievance was stored.
                    it.copy(isSubmitting = false, created = result.data.grievance)
                }
                is ApiResult.Error -> _uiState.update {
                    it.copy(isSubmitting = false, submitError = result.friendlyMessage())
                }
            }
        }
    }
}
