/*
 * Immutable snapshot of the profile screen's state, defaulting to an empty name and role, no
 * photo, messages or employee code, and every flag false.
 */
package com.lannoren.vms.ui.profile

data class ProfileUiState(
    val userName: String = "",
    val roleLabel: String = "",
    val employeeCode: String? = null,
    val isSigningOut: Boolean = false,
    val signedOut: Boolean = false,
    val isOperationalAdmin: Boolean = false,
    val canApplyForLeave: Boolean = false,
    val photoUrl: String? = null,
    val isUploadingPhoto: Boolean = false,
    val photoMessage: String? = null,
    val photoError: String? = null
)
