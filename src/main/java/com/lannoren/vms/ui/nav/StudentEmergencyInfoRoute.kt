/*
 * Shows the emergency-info screen using the same StudentProfileViewModel setup as the
 * confirm-profile route, with state collected from its flow. Both back and done just pop the back
 * stack, so saving data is left to the view model and screen.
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
import com.lannoren.vms.ui.student.StudentEmergencyInfoScreen
import com.lannoren.vms.ui.student.StudentProfileViewModel

internal class StudentEmergencyInfoRoute(
    private val navController: NavHostController,
    private val container: AppContainer
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        val profileVm: StudentProfileViewModel = viewModel(
            factory = viewModelFactory {
                // Runs only when the current ViewModelStoreOwner has no instance yet.
                initializer { StudentProfileViewModel(container.studentRepository) }
            }
        )
        // Each new state emitted by the view model recomposes the screen.
        val uiState by profileVm.uiState.collectAsState()
        StudentEmergencyInfoScreen(
            state        = uiState,
            viewModel    = profileVm,
            onBack       = remember(navController) { { navController.popBackStack() } },
            onDone       = remember(navController) { { navController.popBackStack() } },
        )
    }
}
