/*
 * Runs the four-step visitor registration form. One RegisterVisitorUiState sits in a
 * MutableStateFlow, exposed read-only, and every handler replaces it with a copy through update.
 * Visit purposes load once at construction. Picking a purpose starts a blank-query staff search
 * that can auto-select a lone host, and typing in the host field starts a debounced search; both
 * share one job slot, so each new search cancels the previous one. nextStep checks only the
 * current step, while submit checks the Details, Visit Info and Extras steps again before sending
 * the request and recording success, forbidden or an error message.
 */
package com.lannoren.vms.ui.register

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lannoren.vms.data.api.dto.RegisterVisitorRequest
import com.lannoren.vms.data.api.dto.StaffSearchResultDto
import com.lannoren.vms.data.network.ApiResult
import com.lannoren.vms.data.repository.VisitorRegistrationRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** Limits on additional group members and on material photos. */
internal const val MAX_ADDITIONAL_PERSONS = 3
internal const val MAX_MATERIAL_PHOTOS = 10

/** How quickly the host search reacts while the user types, and the minimum query length that fires a search at all. */
private const val HOST_SEARCH_DEBOUNCE_MS = 350L
private const val MIN_HOST_QUERY_LENGTH = 2

class RegisterVisitorViewModel(
    private val repository: VisitorRegistrationRepository,
) : ViewModel() {

    private val _uiState = MutableStateFlow(RegisterVisitorUiState())
    val uiState: StateFlow<RegisterVisitorUiState> = _uiState.asStateFlow()

    /**
     * Holds the one in-flight host search; the query, host and purpose handlers cancel it first,
     * so a search for an older query or purpose is not left running beside the new one.
     */
    private var hostSearchJob: Job? = null

    /**
     * isLoadingPurposes already defaults to true, so the screen shows loading before this
     * coroutine has run.
     */
    init {
        loadVisitPurposes()
    }

    private fun loadVisitPurposes() {
        viewModelScope.launch {
            _uiState.update { it.copy(isLoadingPurposes = true, purposesError = null) }
            when (val result = repository.visitPurposes()) {
                is ApiResult.Success -> _uiState.update {
                    it.copy(isLoadingPurposes = false, purposes = result.data)
                }
                is ApiResult.Error -> _uiState.update {
                    it.copy(isLoadingPurposes = false, purposesError = result.message)
                }
            }
        }
    }

    fun onHostQueryChange(query: String) {
        // The selection is dropped as soon as the text differs from the chosen host's name, for
        // example after deleting one character, and Visit Info validation then fails until a host
        // is picked again; retyping the exact name keeps it.
        _uiState.update {
            it.copy(
                hostQuery = query,
                selectedHost = if (it.selectedHost != null && query != it.selectedHost.name) null else it.selectedHost,
            )
        }
        hostSearchJob?.cancel()
        val trimmed = query.trim()
        // The raw query is stored but the trimmed one is measured and searched, so " a " counts as
        // length 1 and only clears the results and spinner.
        if (trimmed.length < MIN_HOST_QUERY_LENGTH) {
            _uiState.update { it.copy(hostResults = emptyList(), isSearchingHosts = false) }
            return
        }
        // A keystroke within 350 ms cancels this job during its delay, so only the last query in a
        // burst of typing reaches the repository.
        hostSearchJob = viewModelScope.launch {
            // Debounce keystrokes before searching.
            delay(HOST_SEARCH_DEBOUNCE_MS)
            performHostSearch(query = trimmed, autoSelectSingleResult = false)
        }
    }

    /**
     * Setting hostQuery to the host's name keeps the name check in onHostQueryChange from clearing
     * this selection, and cancelling stops a queued debounced search from replacing it.
     */
    fun onHostSelected(host: StaffSearchResultDto) {
        hostSearchJob?.cancel()
        _uiState.update {
            it.copy(
                selectedHost = host,
                hostQuery = host.name,
                hostResults = emptyList(),
                error = null,
            )
        }
    }

    fun onVisitPurposeSelected(id: Int) {
        hostSearchJob?.cancel()
        _uiState.update {
            it.copy(
                selectedVisitPurposeId = id,
                // Reset any host picked for the previous purpose.
                hostQuery = "",
                hostResults = emptyList(),
                selectedHost = null,
            )
        }
        // Load hosts for the new purpose with a blank query, auto-selecting a single match.
        hostSearchJob = viewModelScope.launch {
            performHostSearch(query = "", autoSelectSingleResult = true)
        }
    }

    /**
     * The purpose id is read when the search runs, not when it was launched, and it is null if the
     * user types before choosing a purpose; that null is passed on to searchStaff.
     */
    private suspend fun performHostSearch(query: String, autoSelectSingleResult: Boolean) {
        _uiState.update { it.copy(isSearchingHosts = true) }
        val purposeId = _uiState.value.selectedVisitPurposeId
        when (val result = repository.searchStaff(query, purposeId)) {
            is ApiResult.Success -> {
                // singleOrNull yields a host only for exactly one result, which then becomes the
                // selection with an emptied list; zero or two or more results are shown as a list
                // instead.
                val only = if (autoSelectSingleResult) result.data.singleOrNull() else null
                _uiState.update {
                    if (only != null) {
                        it.copy(
                            isSearchingHosts = false,
                            hostResults = emptyList(),
                            selectedHost = only,
                            hostQuery = only.name,
                        )
                    } else {
                        it.copy(isSearchingHosts = false, hostResults = result.data)
                    }
                }
            }
            is ApiResult.Error -> {
                // Forbidden sets the flag whichever search caused it, while other errors appear as
                // the form error only for typed searches.
                if (result.isForbidden) {
                    _uiState.update {
                        it.copy(isSearchingHosts = false, forbidden = true)
                    }
                } else if (!autoSelectSingleResult) {
                    _uiState.update {
                        it.copy(isSearchingHosts = false, hostResults = emptyList(), error = result.message)
                    }
                } else {
                    // Failures of the automatic load are not shown.
                    _uiState.update { it.copy(isSearchingHosts = false) }
                }
            }
        }
    }

    fun onFullNameChange(value: String) = _uiState.update { it.copy(fullName = value, error = null) }
    fun onMobileChange(value: String) = _uiState.update { it.copy(mobile = value, error = null) }
    fun onTalukaChange(value: String) = _uiState.update { it.copy(taluka = value, error = null) }
    fun onIdentityProofChange(value: String) = _uiState.update { it.copy(identityProof = value) }
    fun onMaterialDescriptionChange(value: String) =
        _uiState.update { it.copy(materialDescription = value) }

    fun onVehicleRegistrationChange(value: String) =
        _uiState.update { it.copy(vehicleRegistrationNumber = value, error = null) }

    fun onVisitorPhotoCaptured(dataUri: String) =
        _uiState.update { it.copy(visitorPhotoDataUri = dataUri, error = null) }

    fun onVehiclePhotoCaptured(dataUri: String) =
        _uiState.update { it.copy(vehiclePhotoDataUri = dataUri) }

    /**
     * At 10 photos the new one is dropped without any message; the UI can use
     * maxMaterialPhotosReached to hide the add action.
     */
    fun addMaterialPhoto(dataUri: String) = _uiState.update {
        if (it.materialPhotos.size < MAX_MATERIAL_PHOTOS) {
            it.copy(materialPhotos = it.materialPhotos + dataUri)
        } else {
            it
        }
    }

    /**
     * index must lie within the list, or removeAt throws inside update and the state stays
     * unchanged.
     */
    fun removeMaterialPhoto(index: Int) = _uiState.update {
        val updated = it.materialPhotos.toMutableList().apply { removeAt(index) }
        it.copy(materialPhotos = updated)
    }

    /**
     * Blank names are ignored and names are stored trimmed; duplicates are accepted, and a fourth
     * name is silently dropped.
     */
    fun addAdditionalPerson(name: String) {
        if (name.isBlank()) return
        _uiState.update {
            if (it.additionalPersons.size >= MAX_ADDITIONAL_PERSONS) {
                it
            } else {
                it.copy(additionalPersons = it.additionalPersons + name.trim())
            }
        }
    }

    fun removeAdditionalPerson(index: Int) = _uiState.update {
        val updated = it.additionalPersons.toMutableList().apply { removeAt(index) }
        it.copy(additionalPersons = updated)
    }

    /**
     * Turning the vehicle off keeps the registration number and photo in state, but submit sends
     * them only while hasVehicle is true.
     */
    fun toggleHasVehicle(value: Boolean) =
        _uiState.update { it.copy(hasVehicle = value, error = null) }

    /**
     * The clamp keeps REVIEW in place: from EXTRAS the index goes 2 to 3 (REVIEW), and from REVIEW
     * 3 to 4 is clamped back to 3.
     */
    fun nextStep() {
        val current = _uiState.value
        val error = validateStep(current, current.currentStep)
        if (error != null) {
            _uiState.update { it.copy(error = error) }
            return
        }
        val index = (RegisterVisitorStep.entries.indexOf(current.currentStep) + 1)
            .coerceAtMost(RegisterVisitorStep.entries.lastIndex)
        _uiState.update { it.copy(currentStep = RegisterVisitorStep.entries[index], error = null) }
    }

    /**
     * Moving back never validates, and DETAILS stays put because the index is clamped at 0.
     */
    fun previousStep() {
        val index = (RegisterVisitorStep.entries.indexOf(_uiState.value.currentStep) - 1)
            .coerceAtLeast(0)
        _uiState.update { it.copy(currentStep = RegisterVisitorStep.entries[index], error = null) }
    }

    /**
     * Jumping skips validation, which is why submit checks every step again.
     */
    fun goToStep(step: RegisterVisitorStep) =
        _uiState.update { it.copy(currentStep = step, error = null) }

    fun submit() {
        val current = _uiState.value
        // On failure only the message is set; currentStep is not moved to the step that failed.
        val validationError = validate(current)
        if (validationError != null) {
            _uiState.update { it.copy(error = validationError) }
            return
        }

        // The snapshot is taken before launching, so edits made while the request is in flight are
        // not sent. Validation above has just confirmed the purpose and host, so the
        // requireNotNull calls do not throw.
        viewModelScope.launch {
            _uiState.update { it.copy(isSubmitting = true, error = null) }
            val request = RegisterVisitorRequest(
                mobile = current.mobile.trim(),
                fullName = current.fullName.trim(),
                additionalPersons = current.additionalPersons.ifEmpty { null },
                taluka = current.taluka.trim(),
                identityProof = current.identityProof.trim().ifBlank { null },
                photoData = current.visitorPhotoDataUri,
                visitPurposeId = requireNotNull(current.selectedVisitPurposeId),
                hostUserId = requireNotNull(current.selectedHost).id,
                materialDescription = current.materialDescription.trim().ifBlank { null },
                materialPhotos = current.materialPhotos.ifEmpty { null },
                hasVehicle = current.hasVehicle,
                vehicleRegistrationNumber = if (current.hasVehicle) {
                    // Only trimmed, because Extras validation has already rejected a blank number
                    // when hasVehicle is true.
                    current.vehicleRegistrationNumber.trim()
                } else {
                    null
                },
                vehiclePhotoData = if (current.hasVehicle) current.vehiclePhotoDataUri else null,
                registrarDevice = "VMS Gate Android",
            )
            when (val result = repository.register(request)) {
                is ApiResult.Success -> _uiState.update {
                    it.copy(isSubmitting = false, completed = true, successMessage = result.data.message)
                }
                is ApiResult.Error -> if (result.isForbidden) {
                    _uiState.update { it.copy(isSubmitting = false, forbidden = true) }
                } else {
                    _uiState.update { it.copy(isSubmitting = false, error = result.message) }
                }
            }
        }
    }

    /**
     * The elvis chain returns the first failing step's message in form order, or null when all
     * three pass.
     */
    private fun validate(state: RegisterVisitorUiState): String? =
        validateStep(state, RegisterVisitorStep.DETAILS)
            ?: validateStep(state, RegisterVisitorStep.VISIT_INFO)
            ?: validateStep(state, RegisterVisitorStep.EXTRAS)

    private fun validateStep(state: RegisterVisitorUiState, step: RegisterVisitorStep): String? =
        when (step) {
            RegisterVisitorStep.DETAILS -> when {
                state.fullName.isBlank() -> "Enter the visitor's full name."
                // Exactly ten ASCII digits are required, so "98765 43210" or a leading "+" fails.
                !state.mobile.matches(Regex("^[0-9]{10}$")) -> "Enter a valid 10-digit mobile number."
                state.taluka.isBlank() -> "Enter the taluka."
                state.visitorPhotoDataUri == null -> "Capture the visitor's photo."
                else -> null
            }
            RegisterVisitorStep.VISIT_INFO -> {
                val host = state.selectedHost
                when {
                    state.selectedVisitPurposeId == null -> "Select a visit purpose."
                    host == null -> "Search and select who the visitor is here to meet."
                    // The server's notice, when present, explains why this person cannot host;
                    // otherwise a generic message is shown.
                    !host.hostable -> host.notice ?: "This person can't be selected as a host."
                    else -> null
                }
            }
            RegisterVisitorStep.EXTRAS -> {
                if (state.hasVehicle && state.vehicleRegistrationNumber.isBlank()) {
                    "Enter the vehicle registration number."
                } else {
                    null
                }
            }
            // Review only shows the entered data, so there is nothing to validate.
            RegisterVisitorStep.REVIEW -> null
        }
}
