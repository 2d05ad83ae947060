package com.lannoren.vms.ui.nav

import com.lannoren.vms.ui.login.LoginAccountType
import com.lannoren.vms.ui.login.LoginViewModel

/**
 * Passes the selected account type to the view model given here.
 */
internal class LoginAccountTypeChange(
    private val receiver: LoginViewModel,
) : (LoginAccountType) -> Unit {
    override fun invoke(accountType: LoginAccountType) = receiver.onAccountTypeChange(accountType)
}
