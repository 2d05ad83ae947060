/*
 * Builds the new-leave form's view model from the container's student repository, collects its UI
 * state, and passes it with three navigation callbacks to NewStudentLeaveScreen.
 */
package com.lannoren.vms.ui.nav

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavHostController

import com.lannoren.vms.data.AppContainer
import com.lannoren.vms.ui.student.NewStudentLeaveViewModel
import com.lannoren.vms.ui.student.NewStudentLeaveScreen

@Composable
internal fun NewStudentLeaveRoute(navController: NavHostController, container: AppContainer) {
    // The factory runs only when no view model is stored for this owner, so recompositions reuse
    // one instance.
    val vm: NewStudentLeaveViewModel = viewModel(factory = viewModelFactory { initializer { NewStudentLeaveViewModel(container.studentRepository) } })
    val state by vm.uiState.collectAsState()
    // After a save, any student_leaves entry and everything above it, this form included, is
    // popped before the list is pushed again, so back skips the form.
    NewStudentLeaveScreen(state = state, vm = vm,
        onSaved = { navController.navigate("student_leaves") { popUpTo("student_leaves") { inclusive = true } } },
        onBack = { navController.popBackStack() },
        onEmergency = { navController.navigate("student_emergency_info") })
}
