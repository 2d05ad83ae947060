/*
 * Immutable form state for editing a profile, with isLoading starting true. emailChanged compares
 * the trimmed email with originalEmail, so " x@y " against "x@y" counts as unchanged.
 */
package com.lannoren.vms.ui.profile

data class EditProfileUiState(
    val isLoading: Boolean = true,
    val loadError: String? = null,
    val name: String = "",
    val phone: String = "",
    val email: String = "",
    val originalEmail: String = "",
    val currentPassword: String = "",
    val formError: String? = null,
    val isSaving: Boolean = false,
    val saved: Boolean = false,
) {
    val emailChanged: Boolean get() = email.trim() != originalEmail
}
