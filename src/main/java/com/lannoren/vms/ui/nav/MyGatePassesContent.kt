/*
 * Shows the employee's gate passes inside a navigation destination. It builds a view model from
 * the shared container's repositories and passes the collected state to the screen. It also
 * consumes a focus request that other code places in the shared mutable state, which preselects
 * one pass.
 */
package com.lannoren.vms.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.lannoren.vms.data.AppContainer
import com.lannoren.vms.ui.gatepass.MyGatePassesScreen
import com.lannoren.vms.ui.gatepass.MyGatePassesViewModel

internal class MyGatePassesContent(
    private val navController: NavHostController,
    private val menuClick: () -> Unit,
    private val container: AppContainer,
    private val pendingMyGatePassFocusId: MutableState<Int?>,
) {
    @Composable
    fun Content(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // The initializer runs only when the current view model store has no such view model yet,
        // so recompositions reuse the same instance.
        val myPassesVm: MyGatePassesViewModel =
            viewModel(
                factory = viewModelFactory {
                    initializer {
                        MyGatePassesViewModel(
                            gatePassRepository = container.employeeGatePassRepository,
                            instituteVisitRepository = container.instituteVisitRepository,
                        )
                    }
                },
            )
        val mState by myPassesVm.uiState.collectAsState()
        // Reading the value outside the effect lets recomposition track it, so a new request
        // restarts the effect below.
        val openFocusId = pendingMyGatePassFocusId.value
        // Select the pending pass once, then clear the request
        LaunchedEffect(openFocusId) {
            // Clearing to null changes the key and relaunches the effect, but the null check makes
            // that run do nothing. For example, a request of 7 selects pass 7 and leaves null.
            pendingMyGatePassFocusId.value?.let { focusId ->
                myPassesVm.selectPassById(focusId)
                pendingMyGatePassFocusId.value = null
            }
        }
        // Keyed on the controller, so the screen gets the same lambda across recompositions.
        val onNewGatePass = remember(navController) {
            { navController.navigate("new_gate_pass") }
        }
        val onProfileNav = remember(navController) {
            { navController.navigate("profile") }
        }
        MyGatePassesScreen(
            state = mState,
            vm = myPassesVm,
            onNavigateToNewGatePass = onNewGatePass,
            onNavigateToProfile = onProfileNav,
            onMenuClick = menuClick,
        )
    }
}
