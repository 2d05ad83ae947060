/*
 * Builds the profile-editing destination: a view model made from the auth and account repositories
 * supplies state to EditProfileScreen, which also receives the view model itself and two callbacks
 * that both pop the back stack.
 */
package com.lannoren.vms.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.lannoren.vms.data.AppContainer
import com.lannoren.vms.ui.profile.EditProfileScreen
import com.lannoren.vms.ui.profile.EditProfileViewModel

internal class EditProfileRouteContent(
    private val navController: NavHostController,
    private val container: AppContainer,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // The factory is rebuilt on every recomposition, but viewModel() only calls it when no
        // EditProfileViewModel is stored in the current owner yet, so the instance and its state
        // survive recomposition.
        val factory =
            viewModelFactory {
                initializer { EditProfileViewModel(container.authRepository, container.accountRepository) }
            }
        val vm: EditProfileViewModel = viewModel(factory = factory)
        // collectAsState recomposes this destination whenever uiState emits.
        val state by vm.uiState.collectAsState()
        // Both going back and finishing the edit return to the previous screen.
        val goBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
        val confirm: () -> Unit = remember(navController) { { navController.popBackStack() } }
        EditProfileScreen(
            state,
            vm,
            goBack,
            confirm,
        )
    }
}
