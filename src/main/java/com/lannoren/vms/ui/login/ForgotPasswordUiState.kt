package com.lannoren.vms.ui.login

/**
 * State of the forgot-password screen, where the user enters the account
 * identifier a reset is requested for.
 *
 * STAFF: the field is email or mobile number.
 * STUDENT: the field is email, mobile number or PRN.
 */
data class ForgotPasswordUiState(
    val accountType: LoginAccountType = LoginAccountType.STAFF,
    val identifier: String = "",
    val isLoading: Boolean = false,
    /**
     * Error message to display. `null` hides the error box.
     */
    val errorMessage: String? = null,
    /**
     * Confirmation message returned by the server on a successful submit.
     */
    val sentMessage: String? = null,
) {
    /**
     * Every type other than STUDENT falls back to the staff wording and to the staff reset
     * request.
     */
    val isStudent: Boolean get() = accountType == LoginAccountType.STUDENT

    /** Wording for the identifier field based on the account type. */
    val identifierLabel: String
        get() = if (isStudent) "Email, mobile number or PRN"
        else "Email or mobile number"
}
