/*
 * Shows the profile screen for its navigation route, handing ProfileScreen a ProfileViewModel
 * built from the app container and that model's collected UI state. Session flags shared with
 * other screens come in as MutableState holders, and logout resets them before going to login.
 * Photo capture leaves for the capture route, and this entry and the upload method go to
 * ConsumeCapturedPhoto.
 */
package com.lannoren.vms.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.lannoren.vms.data.AppContainer
import com.lannoren.vms.ui.profile.ProfileScreen
import com.lannoren.vms.ui.profile.ProfileViewModel

/** Profile home + the photo-capture round-trip it owns. */
internal class ProfileDestination(
    private val navController: NavHostController,
    private val container: AppContainer,
    private val activeRole: MutableState<String?>,
    private val canApproveGatePasses: MutableState<Boolean>,
    private val canRequestGatePass: MutableState<Boolean>,
    private val hasStudentDesks: MutableState<Boolean>,
    private val instituteName: MutableState<String?>,
) {
    @Composable
    fun Content(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // The factory runs only when no ProfileViewModel exists yet for the current owner, so
        // recompositions reuse one instance and its state.
        val vm: ProfileViewModel =
            viewModel(
                factory =
                    viewModelFactory {
                        initializer { ProfileViewModel(container.authRepository, container.pushTokenManager, container.accountRepository) }
                    },
            )
        // Each new uiState value triggers recomposition with the latest state.
        val state by vm.uiState.collectAsState()

        // ON_RESUME fires on first display and again on every return, such as coming back from the
        // capture route, so the photo is reloaded each time.
        LifecycleEventEffect(Lifecycle.Event.ON_RESUME) { vm.refreshPhoto() }
        ConsumeCapturedPhoto(entry, vm::uploadPhoto)
        // Logout resets every shared flag to its default before navigating, and popUpTo(0) empties
        // the back stack, so Back cannot return here.
        ProfileScreen(
            uiState = state,
            viewModel = vm,
            onBack = { navController.popBackStack() },
            onLogout = {
                activeRole.value = null
                canApproveGatePasses.value = false
                canRequestGatePass.value = false
                hasStudentDesks.value = false
                instituteName.value = null
                navController.navigate("login") { popUpTo(0) }
            },
            onEditProfile = { navController.navigate("edit_profile") },
            onChangePassword = { navController.navigate("change_password") },
            onDutyRoster = { navController.navigate("duty_roster") },
            onLeaveApprovals = { navController.navigate("leave_approvals") },
            onLeave = { navController.navigate("leave") },
            onHelp = { navController.navigate("help") },
            onCapturePhoto = { navController.navigate("staff_photo_capture") },
        )
    }
}
