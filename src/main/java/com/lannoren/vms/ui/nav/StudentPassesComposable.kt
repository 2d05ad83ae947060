/*
 * Wires the student passes route to its screen: a StudentPassesViewModel built on the container's
 * student repository supplies observed state, and the passes are reloaded on every ON_RESUME.
 * Navigation actions are passed to StudentPassesScreen as lambdas. New-pass and emergency-info go
 * straight through the NavHostController, while the profile goes through navigateTo together with
 * the drawer state and coroutine scope given at construction. The menu callback is passed on
 * unchanged.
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
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.lannoren.vms.data.AppContainer
import com.lannoren.vms.ui.student.StudentPassesScreen
import com.lannoren.vms.ui.student.StudentPassesViewModel
import kotlinx.coroutines.CoroutineScope

/**
 * The coroutine scope and drawer state are used only by the profile callback, and menuClick is
 * forwarded as is.
 */
internal class StudentPassesComposable(
    private val navController: NavHostController,
    private val coroutineScope: CoroutineScope,
    private val drawerState: DrawerState,
    private val menuClick: () -> Unit,
    private val container: AppContainer,
) {
    @Composable
    operator fun invoke(
        animatedScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // The factory is used only when the current store owner holds no StudentPassesViewModel
        // yet, so later recompositions reuse the existing one.
        val viewModel: StudentPassesViewModel = viewModel(
            factory = viewModelFactory {
                initializer {
                    StudentPassesViewModel(container.studentRepository)
                }
            },
        )
        val state by viewModel.uiState.collectAsState()
        // Reload the passes every time the screen comes back to the foreground
        LifecycleEventEffect(Lifecycle.Event.ON_RESUME) {
            viewModel.load()
        }
        // The callbacks are positional, so their order must match StudentPassesScreen's
        // parameters: new pass, emergency info, profile, then menu.
        StudentPassesScreen(
            state,
            viewModel,
            { navController.navigate("student_new_pass") },
            { navController.navigate("student_emergency_info") },
            { navigateTo(coroutineScope, navController, drawerState, "student_profile") },
            menuClick,
        )
    }
}
