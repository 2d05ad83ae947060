/*
 * Shows the student profile route in a navigation host. It builds a StudentProfileViewModel from
 * the container's student repository and passes its collected state to StudentProfileScreen. The
 * view model reloads on each resume, and a photo handed back through the back stack entry goes to
 * its upload method. Screen callbacks open the photo, emergency info and password routes, while
 * logout resets the shared session states and opens login.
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
import com.lannoren.vms.ui.student.StudentProfileScreen
import com.lannoren.vms.ui.student.StudentProfileViewModel

/**
 * The MutableState parameters are session flags held by the caller; this class only writes them,
 * on logout.
 */
internal class StudentProfileDestination(
    private val navController: NavHostController,
    private val menuClick: () -> Unit,
    private val container: AppContainer,
    private val activeRole: MutableState<String?>,
    private val instituteName: MutableState<String?>,
    private val isStudent: MutableState<Boolean>,
    private val isHosteller: MutableState<Boolean>,
    private val leaveEnabled: MutableState<Boolean>,
    private val hasGrievanceInbox: MutableState<Boolean>
) : RouteComposable {
    @Composable
    override fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        val vm: StudentProfileViewModel = viewModel(
            factory = viewModelFactory {
                // viewModel keeps one instance per store owner, so this initializer runs only when
                // no instance exists yet and the state survives recomposition.
                initializer { StudentProfileViewModel(container.studentRepository) }
            }
        )
        val uiState by vm.uiState.collectAsState()
        // ON_RESUME also fires when the user returns from a pushed route such as photo capture, so
        // edits made there show up.
        LifecycleEventEffect(Lifecycle.Event.ON_RESUME) { vm.load() }
        ConsumeCapturedPhoto(backStackEntry, vm::uploadPhoto)
        // In logout, popUpTo(0) clears the whole back stack so Back cannot return to this profile.
        StudentProfileScreen(
            uiState = uiState,
            viewModel = vm,
            onEditPhoto = { navController.navigate("student_photo_capture") },
            onEditEmergency = { navController.navigate("student_emergency_info") },
            onChangePassword = { navController.navigate("student_change_password") },
            onLogout = {
                // Reset the session state before returning to the login screen
                activeRole.value = null; instituteName.value = null
                isStudent.value = false; isHosteller.value = false
                leaveEnabled.value = true; hasGrievanceInbox.value = false
                navController.navigate("login") { popUpTo(0) }
            },
            menuClick = menuClick
        )
    }
}
