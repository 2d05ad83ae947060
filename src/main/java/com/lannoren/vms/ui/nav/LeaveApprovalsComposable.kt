/*
 * Wires the leave-approvals route to its screen: it gets a LeaveApprovalsViewModel built on the
 * container's security leave repository, observes its UI state and hands state, view model and a
 * back action to LeaveApprovalsScreen.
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
import com.lannoren.vms.ui.leave.LeaveApprovalsScreen
import com.lannoren.vms.ui.leave.LeaveApprovalsViewModel

internal class LeaveApprovalsComposable(
    private val navController: NavHostController,
    private val container: AppContainer,
) {
    @Composable
    operator fun invoke(
        animatedScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // viewModel() returns the instance already held by the current ViewModelStoreOwner, so the
        // factory runs only when none exists yet, and recompositions keep the same view model.
        val viewModel: LeaveApprovalsViewModel = viewModel(
            factory = viewModelFactory {
                initializer {
                    LeaveApprovalsViewModel(container.securityLeaveRepository)
                }
            },
        )
        // Each new uiState value triggers recomposition with the latest state.
        val state by viewModel.uiState.collectAsState()
        // The back callback pops this destination off the navigation stack.
        LeaveApprovalsScreen(
            state,
            viewModel,
            { navController.popBackStack() },
        )
    }
}
