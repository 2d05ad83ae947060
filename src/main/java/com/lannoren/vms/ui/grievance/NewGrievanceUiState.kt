/*
 * Holds the immutable state of a form for filing a new grievance: loaded category metadata, the
 * fields being edited, validation and submission status, and the created result. Its derived
 * properties depend only on the category list and the selected main category.
 */
package com.lannoren.vms.ui.grievance

import com.lannoren.vms.data.api.dto.GrievanceCategoryGroupDto
import com.lannoren.vms.data.api.dto.GrievanceDto
import com.lannoren.vms.data.api.dto.IdNameDto

data class NewGrievanceUiState(
    val isLoadingMeta: Boolean = true,
    val metaError: String? = null,
    val categories: List<GrievanceCategoryGroupDto> = emptyList(),
    val hostel: String? = null,
    val note: String? = null,

    val mainCategoryId: Int? = null,
    val subcategory: IdNameDto? = null,
    val title: String = "",
    val description: String = "",
    val isAnonymous: Boolean = false,
    val photoDataUri: String? = null,

    val validationError: String? = null,

    val isSubmitting: Boolean = false,
    val submitError: String? = null,
    val created: GrievanceDto? = null
) {
    /**
     * True only once at least one category group is present, so the empty default list keeps
     * reporting disabled.
     */
    val canReport: Boolean get() = categories.isNotEmpty()

    /** Subcategories of the selected main category, or empty if none is selected. */
    val subcategories: List<IdNameDto>
        get() = categories.firstOrNull { it.id == mainCategoryId }
            ?.subcategories.orEmpty()
}
