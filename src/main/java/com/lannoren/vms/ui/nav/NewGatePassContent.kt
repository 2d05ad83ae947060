/*
 * Shows the new gate pass form: it builds a view model from the container's employee gate pass and
 * institute visit repositories, collects its UI state and hands the screen three navigation
 * callbacks. When the form is done, the app goes back to a fresh "gate_passes" entry. Back pops
 * one entry, and asking for an institute visit pushes "new_institute_visit" on top of the form.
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
import com.lannoren.vms.ui.gatepass.NewGatePassScreen
import com.lannoren.vms.ui.gatepass.NewGatePassViewModel

internal class NewGatePassContent(
    private val navController: NavHostController,
    private val container: AppContainer,
) {
    @Composable
    fun AnimatedContentScope.Content(@Suppress("UNUSED_PARAMETER") entry: NavBackStackEntry) {
        // The factory is rebuilt on each recomposition, but viewModel only calls it when the
        // current store owner has no NewGatePassViewModel yet.
        val factory = viewModelFactory {
            initializer {
                NewGatePassViewModel(
                    container.employeeGatePassRepository,
                    container.instituteVisitRepository,
                )
            }
        }
        val vm: NewGatePassViewModel = viewModel(factory = factory)
        val state by vm.uiState.collectAsState()
        val onDone = remember(navController) {
            {
                navController.navigate("gate_passes") {
                    // Inclusive popping clears the form and the old "gate_passes" entry, so the
                    // list is not stacked twice.
                    popUpTo("gate_passes") { inclusive = true }
                }
            }
        }
        // The explicit type makes the lambda drop the Boolean that popBackStack returns.
        val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
        val onNewInstituteVisit = remember(navController) {
            { navController.navigate("new_institute_visit") }
        }
        NewGatePassScreen(
            uiState = state,
            viewModel = vm,
            onDone = onDone,
            onBack = onBack,
            onRequestInstituteVisit = onNewInstituteVisit,
        )
    }
}
