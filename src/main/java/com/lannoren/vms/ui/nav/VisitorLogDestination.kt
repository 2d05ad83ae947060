/*
 * Shows the visitor log screen for a navigation entry, with a view model built from the
 * container's log, scanner and auth repositories. Its state flows to the screen, and profile
 * requests navigate to the profile route.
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
import com.lannoren.vms.ui.log.VisitorLogScreen
import com.lannoren.vms.ui.log.VisitorLogViewModel

internal class VisitorLogDestination(
    private val navController: NavHostController,
    private val menuClick: () -> Unit,
    private val container: AppContainer
) {
    @Composable
    fun AnimatedContentScope.Content(backStackEntry: NavBackStackEntry) {
        // Created once per back stack entry, and later compositions reuse the stored instance
        // instead of calling the factory.
        val vm: VisitorLogViewModel = viewModel(
            factory = viewModelFactory {
                initializer {
                    VisitorLogViewModel(
                        container.visitorLogRepository,
                        container.scannerRepository,
                        container.authRepository
                    )
                }
            }
        )
        // Each new state emitted by the view model recomposes the screen with it.
        val state by vm.uiState.collectAsState()
        
        VisitorLogScreen(
            uiState = state,
            viewModel = vm,
            onNavigateToProfile = { navController.navigate("profile") },
            onMenuClick = menuClick
        )
    }
}
