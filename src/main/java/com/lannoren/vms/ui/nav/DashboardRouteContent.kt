/*
 * Renders the gate dashboard for a navigation route. It gets a DashboardViewModel built from the
 * container's gate dashboard and auth repositories, collects its UI state, and turns each screen
 * action into a navController.navigate call. The role in activeRole is read on each recomposition
 * to decide whether the register action is passed at all.
 */
package com.lannoren.vms.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.lannoren.vms.data.AppContainer
import com.lannoren.vms.ui.dashboard.DashboardScreen
import com.lannoren.vms.ui.dashboard.DashboardViewModel

/** Gate dashboard route; security users get no register shortcut. */
class DashboardRouteContent(
    private val navController: NavHostController,
    private val menuClick: () -> Unit,
    private val container: AppContainer,
    private val activeRole: MutableState<String?>,
) {

    /**
     * Declared as operator invoke so an instance can be called directly like a composable
     * function.
     */
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // The factory runs only when the current ViewModelStoreOwner has no DashboardViewModel
        // yet; later recompositions get the same instance back.
        val viewModel: DashboardViewModel = viewModel(
            factory = viewModelFactory {
                initializer {
                    DashboardViewModel(
                        container.gateDashboardRepository,
                        container.authRepository,
                    )
                }
            },
        )

        val state by viewModel.uiState.collectAsState()

        // Only a role exactly equal to "security" gets a null register action; a null role, or any
        // other role such as "admin", gets a lambda that navigates to "register".
        DashboardScreen(
            uiState = state,
            onRefresh = viewModel::load,

            onOpenRegister =
                if (activeRole.value != "security") {
                    { navController.navigate("register") }
                } else null,

            onOpenScan = { navController.navigate("scan") },
            onOpenProfile = { navController.navigate("profile") },

            onOpenVisitors = {
                navController.navigate(Routes.campusPresence("visitors"))
            },

            onOpenVendors = {
                navController.navigate(Routes.campusPresence("vendors"))
            },

            onOpenEmployees = {
                navController.navigate(Routes.campusPresence("employees"))
            },

            onMenuClick = menuClick,
        )
    }
}
