package com.lannoren.vms.ui.login

/**
 * UI state for the combined Staff / Student login screen.
 *
 * `accountType` decides which wording the screen shows.
 */
data class LoginUiState(
    val accountType: LoginAccountType = LoginAccountType.STAFF,
    val email: String = "",
    val password: String = "",
    val isLoading: Boolean = false,
    /**
     * Error message to display. `null` hides it.
     */
    val errorMessage: String? = null,
    val loginSucceeded: Boolean = false,
    /**
     * True when the account needs a password change before it can be used.
     */
    val requiresPasswordChange: Boolean = false,
) {
    /**
     * Any type other than STUDENT gets the staff label and subtitle below. This label differs from
     * the forgot-password one, which also accepts a PRN for students.
     */
    val isStudent: Boolean get() = accountType == LoginAccountType.STUDENT

    /** Label of the identifier field for the current account type. */
    val identifierLabel: String
        get() = if (isStudent) "Registered mobile or email" else "Email or mobile"

    /** Screen subtitle for the current account type. */
    val subtitle: String
        get() = if (isStudent) "Lannoren — Student" else "Lannoren University — Staff & Security"
}
