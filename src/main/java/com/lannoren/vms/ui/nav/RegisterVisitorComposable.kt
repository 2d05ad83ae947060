/*
 * Renders the visitor registration destination. Each invocation gets a view model built from the
 * container's registration repository, collects its UI state, and passes both to the screen. It
 * also passes callbacks that navigate to the dashboard or profile, or that open the menu.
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
import com.lannoren.vms.ui.register.RegisterVisitorScreen
import com.lannoren.vms.ui.register.RegisterVisitorViewModel

class RegisterVisitorComposable(
    private val navController: NavHostController,
    private val menuClick: () -> Unit,
    private val container: AppContainer
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // The factory runs only when the current ViewModelStoreOwner has no instance yet, so
        // recomposition reuses the same view model.
        val viewModel: RegisterVisitorViewModel = viewModel(
            factory = viewModelFactory {
                initializer {
                    RegisterVisitorViewModel(container.visitorRegistrationRepository)
                }
            }
        )

        val state by viewModel.uiState.collectAsState()

        RegisterVisitorScreen(
            state = state,
            viewModel = viewModel,
            onDashboardClick = {
                navController.navigate("dashboard") {
                    // Inclusive: the existing dashboard, if it is on the back stack, is popped
                    // too, so the new one replaces it rather than stacking a duplicate.
                    popUpTo("dashboard") { inclusive = true }
                }
            },
            onProfileClick = {
                navController.navigate("profile")
            },
            onMenuClick = menuClick
        )
    }
}
