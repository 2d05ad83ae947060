/*
 * Builds the composable content for the staff-editing route. It reads the userId argument from the
 * back stack entry, gets an EditStaffViewModel for that id, collects its uiState and renders
 * EditStaffScreen, which pops the back stack on back.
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
import com.lannoren.vms.ui.users.EditStaffScreen
import com.lannoren.vms.ui.users.EditStaffViewModel

/**
 * Content of the edit-staff destination; the view model is keyed per user id so
 * each staff member gets its own instance.
 */
internal fun editStaffDestination(
    navController: NavHostController,
    container: AppContainer
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { entry ->
        val userId = entry.arguments?.getInt("userId") ?: 0
val vm: EditStaffViewModel = viewModel(
    key     = "edit_staff_$userId",
    factory = viewModelFactory {
        // The initializer runs only when no view model exists yet under this key, so the userId is
        // fixed when the view model is created. A missing argument yields 0 and the key
        // edit_staff_0.
        initializer {
            EditStaffViewModel(container.userManagementRepository, userId)
        }
    }
)
val state by vm.uiState.collectAsState()
        EditStaffScreen(
            state     = state,
            viewModel = vm,
            onBack    = { navController.popBackStack() }
        )
}
