/*
 * Builds the help destination: a view model made from the help repository exposes UI state, which
 * is collected here and passed to HelpScreen with the view model and a callback that pops the back
 * stack.
 */
package com.lannoren.vms.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.lannoren.vms.data.AppContainer
import com.lannoren.vms.ui.help.HelpScreen
import com.lannoren.vms.ui.help.HelpViewModel
import androidx.compose.runtime.collectAsState

internal class HelpRouteContent(
    private val navController: NavHostController,
    private val container: AppContainer,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        val factory =
            viewModelFactory {
                initializer { HelpViewModel(container.helpRepository) }
            }

        // viewModel() reuses the instance already stored in the current owner, so the factory only
        // runs when no HelpViewModel is stored there yet.
        val vm: HelpViewModel = viewModel(factory = factory)
        val state by vm.uiState.collectAsState()

        val goBack: () -> Unit = remember(navController) { { navController.popBackStack() } }

        HelpScreen(state, vm, goBack)
    }
}
