/*
 * Builds the composable content for the password-recovery route. It turns the accountType argument
 * into a LoginAccountType, creates a ForgotPasswordViewModel from the auth and student
 * repositories and that type, collects its uiState and renders ForgotPasswordScreen, which pops
 * the back stack on back.
 */
package com.lannoren.vms.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.lannoren.vms.data.AppContainer
import com.lannoren.vms.ui.login.ForgotPasswordScreen
import com.lannoren.vms.ui.login.ForgotPasswordViewModel
import com.lannoren.vms.ui.login.LoginAccountType

/**
 * Content of the forgot-password destination; the account type comes from the
 * "accountType" route argument and falls back to STAFF when it is missing or unknown.
 */
internal fun forgotPasswordDestination(
    navController: NavHostController,
    container: AppContainer
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { entry ->
    val accountTypeName = entry.arguments?.getString("accountType") ?: ""
    val prefillAccountType = runCatching {
        // valueOf is case-sensitive and throws for any name that is not an exact constant, such as
        // "staff" or a missing argument. runCatching turns that failure into the default.
        LoginAccountType.valueOf(accountTypeName)
    }.getOrDefault(LoginAccountType.STAFF)
    val vm: ForgotPasswordViewModel = viewModel(
        factory = viewModelFactory {
            // No key is passed here, so the instance is scoped to this back stack entry. The
            // prefill type only applies when that instance is first created.
            initializer {
                ForgotPasswordViewModel(
                    container.authRepository,
                    container.studentRepository,
                    prefillAccountType
                )
            }
        }
    )
    val state by vm.uiState.collectAsState()
    ForgotPasswordScreen(
        state = state,
        viewModel = vm,
        onBack = { navController.popBackStack() }
    )
}
