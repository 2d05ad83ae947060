/*
 * Shows the profile-confirmation screen backed by a StudentProfileViewModel, which is built from
 * the container's student repository and whose UI state drives the screen. A photo handed back by
 * the capture screen is forwarded to the view model's uploadPhoto. The user can go to photo
 * capture, or confirm and move on to the passes screen.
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
import com.lannoren.vms.ui.student.StudentConfirmProfileScreen
import com.lannoren.vms.ui.student.StudentProfileViewModel

internal class StudentConfirmProfileRoute(
    private val navController: NavHostController,
    private val container: AppContainer
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        val profileVm: StudentProfileViewModel = viewModel(
            factory = viewModelFactory {
                // The initializer runs only when the current ViewModelStoreOwner holds no instance
                // yet, so recompositions reuse the same view model.
                initializer { StudentProfileViewModel(container.studentRepository) }
            }
        )
        val uiState by profileVm.uiState.collectAsState()
        // Hands a photo returned from the capture screen to the view model.
        ConsumeCapturedPhoto(entry, profileVm::uploadPhoto)
        StudentConfirmProfileScreen(
            state              = uiState,
            viewModel          = profileVm,
            onPhotoCapture     = remember(navController) { { navController.navigate("student_photo_capture") } },
            onConfirm          = remember(navController) {
                {
                    navController.navigate("student_passes") {
                        // Inclusive popUpTo also removes this confirm screen, so pressing back
                        // from passes does not return here.
                        popUpTo("student_confirm_profile") { inclusive = true }
                    }
                }
            },
        )
    }
}
