/*
 * Hosts the optional password change screen in navigation. A ChangePasswordViewModel is built from
 * the container's account repository, its state feeds ChangePasswordScreen, and both back and
 * success just pop this entry off the back stack.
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
import com.lannoren.vms.ui.profile.ChangePasswordScreen
import com.lannoren.vms.ui.profile.ChangePasswordViewModel

internal class ChangePasswordDestination(
    private val navController: NavHostController,
    private val container: AppContainer
) {
    @Composable
    operator fun invoke(
        animatedScope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        // The factory runs only when the current ViewModelStoreOwner has no such view model yet,
        // so recomposition reuses the same instance and its state.
        val vm: ChangePasswordViewModel = viewModel(
            factory =
            viewModelFactory {
                initializer {
                    ChangePasswordViewModel(container.accountRepository)
                }
            }
        )

        val uiState by vm.uiState.collectAsState()
        ChangePasswordScreen(
            state = uiState,
            actions = vm,
            onBack = { navController.popBackStack() },
            onSuccess = { navController.popBackStack() }
        )
    }
}
