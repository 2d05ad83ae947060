/*
 * Supplies the screen for filing a new grievance. Its invoke operator builds a
 * NewGrievanceViewModel from the container's studentRepository, collects its UI state, passes
 * photos from the capture screen to it, and renders NewGrievanceScreen. The screen's callbacks
 * lead to photo capture, back, or the grievance list.
 */
package com.lannoren.vms.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.lannoren.vms.data.AppContainer
import com.lannoren.vms.ui.grievance.NewGrievanceScreen
import com.lannoren.vms.ui.grievance.NewGrievanceViewModel

/**
 * Destination content for filing a new grievance.
 */
internal class NewGrievanceDestination(
    private val navController: NavHostController,
    private val container: AppContainer
) {
    @Composable
    operator fun AnimatedContentScope.invoke(entry: NavBackStackEntry) {
        // The factory lambda runs only when the current ViewModelStoreOwner has no such view model
        // yet, so the form state survives recomposition.
        val viewModel: NewGrievanceViewModel = viewModel {
            NewGrievanceViewModel(container.studentRepository)
        }
        val state by viewModel.uiState.collectAsState()
        // Hands a photo returned from the capture screen to the view model.
        ConsumeCapturedPhoto(entry, viewModel::onPhotoCaptured)

        NewGrievanceScreen(
            uiState = state,
            viewModel = viewModel,
            onDone = {
                navController.navigate("student_grievances") {
                    // Popping up to and including the existing list entry, and so this form above
                    // it, leaves one fresh list screen on the stack.
                    popUpTo("student_grievances") { inclusive = true }
                }
            },
            onBack = { navController.popBackStack() },
            onAddPhoto = { navController.navigate("grievance_photo_capture") },
        )
    }
}
