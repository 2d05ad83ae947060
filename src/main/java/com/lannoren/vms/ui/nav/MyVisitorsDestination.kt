/*
 * Shows the visitors screen for a navigation entry, with a view model built on the container's
 * visitor repository. A shared pending id, set elsewhere, asks for one visitor to be selected and
 * is cleared here afterwards.
 */
package com.lannoren.vms.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.lannoren.vms.data.AppContainer
import com.lannoren.vms.ui.myvisitors.MyVisitorsScreen
import com.lannoren.vms.ui.myvisitors.MyVisitorsViewModel

internal class MyVisitorsDestination(
    private val navController: NavHostController,
    private val menuClick: () -> Unit,
    private val container: AppContainer,
    private val pendingVisitorFocusId: MutableState<Int?>
) {
    @Composable
    fun AnimatedContentScope.Content(backStackEntry: NavBackStackEntry) {
        // Built by the factory only when the back stack entry has no instance yet, so it survives
        // recomposition.
        val vm: MyVisitorsViewModel = viewModel(
            factory = viewModelFactory { initializer { MyVisitorsViewModel(container.myVisitorRepository) } }
        )
        val state by vm.uiState.collectAsState()
        // Reading the value here subscribes to it, so a new id restarts the effect below.
        val focusVisitorId = pendingVisitorFocusId.value
        // Select the requested visitor once, then clear the pending request
        LaunchedEffect(focusVisitorId) {
            // After clearing, the key turns null and the effect restarts, but this let then skips.
            pendingVisitorFocusId.value?.let {
                vm.selectVisitorById(it)
                pendingVisitorFocusId.value = null
            }
        }
        MyVisitorsScreen(
            uiState = state,
            viewModel = vm,
            onNavigateToProfile = { navController.navigate("profile") },
            onMenuClick = menuClick
        )
    }
}
