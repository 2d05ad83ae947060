package com.lannoren.vms.ui.nav

import com.lannoren.vms.ui.login.LoginViewModel

/**
 * Passes each email edit to the view model given at construction.
 */
internal class LoginEmailChange(
    private val receiver: LoginViewModel,
) : (String) -> Unit {
    override fun invoke(email: String) = receiver.onEmailChange(email)
}
