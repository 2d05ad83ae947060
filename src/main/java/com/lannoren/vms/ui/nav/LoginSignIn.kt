package com.lannoren.vms.ui.nav

import com.lannoren.vms.ui.login.LoginViewModel

/**
 * Each call starts a sign-in on the view model given here.
 */
internal class LoginSignIn(
    private val receiver: LoginViewModel,
) : () -> Unit {
    override fun invoke() = receiver.signIn()
}
