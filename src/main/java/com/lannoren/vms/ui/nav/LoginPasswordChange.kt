package com.lannoren.vms.ui.nav

import com.lannoren.vms.ui.login.LoginViewModel

/**
 * Passes each password edit to the view model given at construction.
 */
internal class LoginPasswordChange(
    private val receiver: LoginViewModel,
) : (String) -> Unit {
    override fun invoke(password: String) = receiver.onPasswordChange(password)
}
