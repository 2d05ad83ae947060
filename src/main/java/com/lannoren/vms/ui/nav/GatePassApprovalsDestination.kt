/*
 * Shows the gate-pass approvals screen as one navigation destination. The constructor holds the
 * nav controller, the menu callback, the coordinator flag, the app container and a focus id that
 * is shared with the code that builds this destination. The composable invoke gets or creates the
 * view model and collects its state into the screen. Each time the shared id changes, it hands the
 * holder and the view model to focusPendingGatePass.
 */
package com.lannoren.vms.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.compose.runtime.collectAsState

import com.lannoren.vms.data.AppContainer
import com.lannoren.vms.data.repository.GatePassApprovalSource
import com.lannoren.vms.ui.approvals.GatePassApprovalsScreen
import com.lannoren.vms.ui.approvals.GatePassApprovalsViewModel

internal class GatePassApprovalsDestination(
    private val navController: NavHostController,
    private val menuClick: () -> Unit,
    private val isCoordinator: Boolean,
    private val container: AppContainer,
    private val pendingGatePassFocusId: MutableState<Int?>,
) {
    @Composable
    operator fun AnimatedContentScope.invoke(entry: NavBackStackEntry) {
        // viewModel returns the instance that the current store owner already holds and runs the
        // initializer only when there is none, so a later change to isCoordinator does not replace
        // an existing view model.
        val vm: GatePassApprovalsViewModel = viewModel(
            initializer = remember(isCoordinator, container) {
                {
                    // Coordinators approve through the admin repository, everyone else through the regular one
                    val approvalSource: GatePassApprovalSource = if (isCoordinator) container.adminGatePassApprovalRepository
                    else container.gatePassApprovalRepository
                    // One isCoordinator value both picks the repository and sets
                    // requiresApprovalReason, so the two always agree.
                    GatePassApprovalsViewModel(
                        repository = approvalSource,
                        instituteVisitRepository = container.instituteVisitRepository,
                        requiresApprovalReason = isCoordinator,
                    )
                }
            },
        )
        // collectAsState starts from the flow's current value and recomposes on each emission.
        val gpState by vm.uiState.collectAsState()

        // Reading the value here ties recomposition to it. Keying the effect on it cancels and
        // relaunches focusPendingGatePass for each new id, null included.
        val focusId = pendingGatePassFocusId.value
        LaunchedEffect(focusId) {
            // The holder is passed rather than focusId, so the callee reads the live value when it
            // runs.
            focusPendingGatePass(pendingGatePassFocusId, vm)
        }

        // The entry parameter is unused, and the profile click pushes the "profile" route on top
        // of this one.
        GatePassApprovalsScreen(
            uiState = gpState,
            viewModel = vm,
            onProfileClick = { navController.navigate("profile") },
            onMenuClick = menuClick,
        )
    }

}
