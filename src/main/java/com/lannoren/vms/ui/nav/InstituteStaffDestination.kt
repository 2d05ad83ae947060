/*
 * Shows the institute staff list as a navigation destination. invoke gets or creates a view model
 * backed by the container's user management repository and collects its state into the screen.
 * Back and edit callbacks drive the nav controller.
 */
package com.lannoren.vms.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.collectAsState
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.lannoren.vms.data.AppContainer
import com.lannoren.vms.ui.users.InstituteStaffScreen
import com.lannoren.vms.ui.users.InstituteStaffViewModel

internal class InstituteStaffDestination(
    private val navController: NavHostController,
    private val container: AppContainer,
) {
    @Composable
    operator fun AnimatedContentScope.invoke(entry: NavBackStackEntry) {
        // The initializer runs only when the current store owner has no instance yet, and remember
        // keeps the lambda stable while container is unchanged.
        val vm: InstituteStaffViewModel = viewModel(
            initializer = remember(container) {
                { InstituteStaffViewModel(container.userManagementRepository) }
            },
        )
        val staffState by vm.uiState.collectAsState()
        // Back pops this entry off the stack. Edit pushes the route built from the staff id, so
        // going back from the edit screen returns here.
        InstituteStaffScreen(
            uiState = staffState,
            viewModel = vm,
            onBack = { navController.popBackStack() },
            onEditStaff = { staff -> navController.navigate(Routes.editStaff(staff.id)) },
        )
    }

}
