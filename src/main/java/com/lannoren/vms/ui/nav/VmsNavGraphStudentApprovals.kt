/*
 * Hosts the student approvals destination. Content works out from the auth repository which
 * approval desks the user may act on and creates a StudentApprovalsViewModel for those desks. It
 * reloads that view model on each resume and renders StudentApprovalsScreen with the profile and
 * menu callbacks.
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
import com.lannoren.vms.ui.studentapprovals.StudentApprovalsScreen
import com.lannoren.vms.ui.studentapprovals.StudentApprovalsViewModel
import com.lannoren.vms.ui.studentapprovals.StudentDesk
import kotlinx.coroutines.CoroutineScope

class VmsNavGraphStudentApprovals (
    private val coroutineScope: CoroutineScope,
    private val drawerState: DrawerState,
    private val navController: NavHostController,
    private val menuClick: () -> Unit,
    private val container: AppContainer,
){
    @Composable
    fun AnimatedContentScope.Content (backStackEntry: NavBackStackEntry) {

        // Desks are added in a fixed order: hostel leaves, then leaves, then gate passes. For
        // example, a hostel rector who can approve leaves but not gate passes gets [HOSTEL_LEAVES,
        // LEAVES], and a user with none of the flags gets an empty list.
        val desks = buildList {
            if (container.authRepository.isHostelRector) add(StudentDesk.HOSTEL_LEAVES)
            if (container.authRepository.canApproveStudentLeaves) add(StudentDesk.LEAVES)
            if (container.authRepository.canApproveStudentGatePasses) add(StudentDesk.GATE_PASSES)
        }
        val viewModel: StudentApprovalsViewModel = viewModel(
            factory = viewModelFactory {
                // The desk list is rebuilt on every recomposition but only reaches the view model
                // when it is first created for this owner, so later permission changes do not
                // update an existing instance.
                initializer { StudentApprovalsViewModel(container.studentApprovalRepository, desks) }
            },
        )
        val uiState by viewModel.uiState.collectAsState()
        // Reloads every time the screen resumes, including its first display.
        LifecycleEventEffect(Lifecycle.Event.ON_RESUME) { viewModel.load() }

        StudentApprovalsScreen(
            uiState = uiState,
            viewModel = viewModel,
            onProfileClick = {
                coroutineScope.navigateTo(navController, drawerState, "profile")
            },
            onMenuClick = menuClick,
        )
    }


}
