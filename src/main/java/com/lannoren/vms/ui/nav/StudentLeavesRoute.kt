/*
 * Shows the student's leave list: a view model built from the student repository supplies state
 * that is collected and handed to StudentLeavesScreen with navigation callbacks. Reloading on each
 * resume also refreshes the list after returning from the new-leave form.
 */
package com.lannoren.vms.ui.nav

import androidx.compose.material3.DrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavHostController

import com.lannoren.vms.data.AppContainer
import com.lannoren.vms.ui.student.StudentLeavesScreen
import com.lannoren.vms.ui.student.StudentLeavesViewModel

import kotlinx.coroutines.CoroutineScope

@Composable
internal fun StudentLeavesRoute(
    navController: NavHostController,
    coroutineScope: CoroutineScope,
    drawerState: DrawerState,
    menuClick: () -> Unit,
    container: AppContainer,
) {
    // The factory runs only on first creation for this owner; later recompositions get the stored
    // instance.
    val vm: StudentLeavesViewModel = viewModel(factory = viewModelFactory { initializer { StudentLeavesViewModel(container.studentRepository) } })
    val state by vm.uiState.collectAsState()
    // Reload the leave list every time the screen comes back to the foreground.
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) { vm.load() }
    // New leave and emergency info are pushed directly, so back returns here; profile instead goes
    // through navigateTo with the drawer state and scope.
    StudentLeavesScreen(state = state, vm = vm,
        onNewLeave = { navController.navigate("student_new_leave") },
        onEmergency = { navController.navigate("student_emergency_info") },
        onProfile = { navigateTo(coroutineScope, navController, drawerState, "student_profile") },
        menuClick = menuClick)
}
