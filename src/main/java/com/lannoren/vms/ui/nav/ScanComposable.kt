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
import com.lannoren.vms.ui.scan.ScanScreen
import com.lannoren.vms.ui.scan.ScanViewModel

class ScanComposable(
    private val navController: NavHostController,
    private val container: AppContainer
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        val viewModel: ScanViewModel = viewModel(
            factory = viewModelFactory {
                // Created once per back stack entry, so recomposition reuses the same instance.
                initializer { ScanViewModel(container.scannerRepository) }
            }
        )
        val state by viewModel.uiState.collectAsState()
        ScanScreen(
            state = state,
            viewModel = viewModel,
            onDone = {
                navController.navigate("dashboard") {
                    // Not inclusive: everything above the guard's dashboard is removed, but the
                    // dashboard itself stays (after a sign-in the graph's start is the login).
                    popUpTo("dashboard")
                    // After the pop the dashboard is on top, so it is reused rather than
                    // stacked twice.
                    launchSingleTop = true
                }
            }
        )
    }
}
