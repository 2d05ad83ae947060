/*
 * Renders the executive dashboard for a navigation route. A view model built from the container's
 * admin dashboard repository supplies the UI state, refresh calls its load, and the profile action
 * navigates to "profile". Unlike the gate dashboard, it takes no role and offers no register, scan
 * or presence shortcuts.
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
import com.lannoren.vms.ui.executive.ExecutiveDashboardScreen
import com.lannoren.vms.ui.executive.ExecutiveDashboardViewModel

/** Executive analytics route. */
class ExecutiveDashboardRouteContent(
    private val navController: NavHostController,
    private val menuClick: () -> Unit,
    private val container: AppContainer,
) {

    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // The factory runs only when the owner holds no ExecutiveDashboardViewModel yet, so the
        // repository is read once per view model instance.
        val viewModel: ExecutiveDashboardViewModel = viewModel(
            factory = viewModelFactory {
                initializer { ExecutiveDashboardViewModel(container.adminDashboardRepository) }
            },
        )

        val state by viewModel.uiState.collectAsState()

        ExecutiveDashboardScreen(
            uiState = state,
            onRefresh = viewModel::load,

            onOpenProfile = { navController.navigate("profile") },

            onMenuClick = menuClick,
        )
    }
}
