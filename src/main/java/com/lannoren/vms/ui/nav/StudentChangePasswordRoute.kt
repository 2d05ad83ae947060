/*
 * Shows the student change-password screen for a navigation destination. It builds a
 * StudentProfileViewModel from the container's student repository, feeds its UI state to the
 * screen, and pops the back stack when the user goes back or saves.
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
import com.lannoren.vms.ui.student.StudentChangePasswordScreen
import com.lannoren.vms.ui.student.StudentProfileViewModel

internal class StudentChangePasswordRoute(
    val navController: NavHostController,
    val container: AppContainer,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // viewModel returns the instance already held by the current ViewModelStoreOwner, so the
        // factory runs only on first creation and recompositions reuse it.
        val vm: StudentProfileViewModel = viewModel(
            factory = viewModelFactory { initializer { StudentProfileViewModel(container.studentRepository) } },
        )
        // Collecting as state makes the screen recompose on each new uiState value.
        val ui by vm.uiState.collectAsState()
        StudentChangePasswordScreen(
            state = ui,
            viewModel = vm,
            onBack = { navController.popBackStack() },
            onSaved = { navController.popBackStack() },
        )
    }
}
