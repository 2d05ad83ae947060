/*
 * Supplies the screen for the student's grievance list. Its invoke operator creates a
 * StudentGrievancesViewModel from the container's studentRepository, collects its state, and
 * renders StudentGrievancesScreen. The profile action goes through navigateTo with the shared
 * coroutine scope and drawer state. The new grievance action calls the nav controller directly.
 */
package com.lannoren.vms.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.material3.DrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.lannoren.vms.data.AppContainer
import com.lannoren.vms.ui.grievance.StudentGrievancesScreen
import com.lannoren.vms.ui.grievance.StudentGrievancesViewModel
import kotlinx.coroutines.CoroutineScope

/**
 * Destination content for the student's grievance list; reloads the list
 * every time the screen resumes.
 */
internal class StudentGrievancesDestination(
    private val navController: NavHostController,
    private val coroutineScope: CoroutineScope,
    private val drawerState: DrawerState,
    private val menuClick: () -> Unit,
    private val container: AppContainer
) {
    @Composable
    operator fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        val viewModel: StudentGrievancesViewModel = viewModel {
            StudentGrievancesViewModel(container.studentRepository)
        }
        val state by viewModel.uiState.collectAsState()
        // The view model outlives pauses. Loading on every ON_RESUME, not once at creation, is
        // what updates the list when the user comes back to this entry.
        LifecycleEventEffect(Lifecycle.Event.ON_RESUME) { viewModel.load() }

        // Each uiState emission collected above recomposes this call with a new state snapshot.
        // The view model is passed along so the screen can call it directly.
        StudentGrievancesScreen(
            state = state,
            viewModel = viewModel,
            onNewGrievance = { navController.navigate("student_new_grievance") },
            onProfile = { navigateTo(coroutineScope, navController, drawerState, "student_profile") },
            menuClick = menuClick,
        )
    }
}
