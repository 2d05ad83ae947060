/*
 * Supplies the content for the new student pass destination. It builds a view model over the
 * container's student repository and observes its UI state. It also wires the screen's callbacks
 * to the NavHostController. It is a composable function object taking scope and entry, but neither
 * argument is read here.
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
import com.lannoren.vms.ui.student.NewStudentPassScreen
import com.lannoren.vms.ui.student.NewStudentPassViewModel

/** New student pass screen. */
internal class NewStudentPassRoute(
    private val navController: NavHostController,
    private val container:     AppContainer,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {

    @Composable override fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // An existing view model of this type in the current owner is reused, and the initializer
        // is then skipped.
        val newVM: NewStudentPassViewModel = viewModel(
            factory = viewModelFactory {
                initializer {
                    NewStudentPassViewModel(
                        container.studentRepository,
                    )
                }
            },
        )
        val state by newVM.uiState.collectAsState()
        // Emergency info is pushed on top, so going back returns to this form, while back pops
        // just this entry.
        NewStudentPassScreen(
            state     = state,
            viewModel = newVM,
            onNavigateToPasses = {
                navController.navigate("student_passes") {
                    // Clears any existing "student_passes" entry and everything above it, this
                    // form included, before pushing a fresh one, so back from the list skips the
                    // form. If no such entry is on the stack, nothing is popped.
                    popUpTo("student_passes") { inclusive = true }
                }
            },
            onBack             = { navController.popBackStack() },
            onEmergencyInfo    = {
                navController.navigate("student_emergency_info")
            },
        )
    }
}
