/*
 * Immutable screen state for editing a staff member, covering loading, profile fields, saving, and
 * a separate password reset with its own progress and result flags.
 */
package com.lannoren.vms.ui.users

/**
 * The defaults describe the state before loading finishes, with isLoading true and every text
 * field empty.
 */
data class EditStaffUiState(
    val isLoading: Boolean = true,
    val notFound: Boolean = false,

    val name: String = "",
    val email: String = "",
    val phone: String = "",
    val designation: String = "",
    val isActive: Boolean = true,

    val isSaving: Boolean = false,
    val saveError: String? = null,
    val saved: Boolean = false,

    val newPassword: String = "",
    val confirmPassword: String = "",
    val isResettingPassword: Boolean = false,
    val resetPasswordError: String? = null,
    val resetPasswordSucceeded: Boolean = false,
)
