/*
 * Builds the approvals desk view model from the shared container, passing it the approval
 * repository and the auth repository's visitor-approval flag. It then renders the screen from the
 * collected state, with callbacks for profile navigation and the menu.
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
import com.lannoren.vms.ui.coordinator.VisitorApprovalsDeskScreen
import com.lannoren.vms.ui.coordinator.VisitorApprovalsDeskViewModel

/**
 * Hosts the visitor approvals desk screen.
 */
internal class VisitorApprovalsDeskContent(
    private val navController: NavHostController,
    private val menuClick: () -> Unit,
    private val container: AppContainer,
) {
    @Composable
    fun Content(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // viewModel returns the existing instance for the current store owner when there is one.
        // The factory, and the flag it reads, therefore take effect only on first creation.
        val coordinatorVm: VisitorApprovalsDeskViewModel =
            viewModel(
                factory = viewModelFactory {
                    initializer {
                        VisitorApprovalsDeskViewModel(
                            repository = container.adminVisitorApprovalRepository,
                            requiresApprovalReason = container.authRepository.canApproveVisitors,
                        )
                    }
                },
            )
        // collectAsState recomposes the screen each time the view model emits a new state.
        val vState by coordinatorVm.uiState.collectAsState()
        // Keyed on the controller, so the callback stays the same object between recompositions.
        val onProfileNav = remember(navController) {
            { navController.navigate("profile") }
        }
        VisitorApprovalsDeskScreen(
            state = vState,
            vm = coordinatorVm,
            onNavigateToProfile = onProfileNav,
            onMenuClick = menuClick,
        )
    }
}
