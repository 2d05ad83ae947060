/*
 * Shows the new institute visit form: it builds a view model from the container's institute visit
 * repository, collects its UI state and passes two navigation callbacks to the screen. Back pops
 * one entry. When the form is done, everything up to and including "gate_passes" is cleared, if
 * that route is on the stack, and a new "gate_passes" entry is pushed.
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
import com.lannoren.vms.ui.institutevisit.NewInstituteVisitScreen
import com.lannoren.vms.ui.institutevisit.NewInstituteVisitViewModel

internal class NewInstituteVisitContent(
    private val navController: NavHostController,
    private val container: AppContainer,
) {
    @Composable
    fun AnimatedContentScope.Content(@Suppress("UNUSED_PARAMETER") entry: NavBackStackEntry) {
        val factory = viewModelFactory {
            initializer {
                NewInstituteVisitViewModel(container.instituteVisitRepository)
            }
        }
        // The view model belongs to the current store owner, so its state lasts across
        // recompositions.
        val vm: NewInstituteVisitViewModel = viewModel(factory = factory)
        val state by vm.uiState.collectAsState()
        val onDone = remember(navController) {
            {
                // If this visit was opened from the new gate pass form, that form is popped as
                // well.
                navController.navigate("gate_passes") {
                    popUpTo("gate_passes") { inclusive = true }
                }
            }
        }
        val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
        NewInstituteVisitScreen(
            state = state,
            viewModel = vm,
            onDone = onDone,
            onBack = onBack,
        )
    }
}
