/*
 * Shows the password change screen in a mode where the user cannot back out and must enter the
 * current password. On success it launches device registration on the supplied scope, picks a home
 * route from the shared active role, and navigates there while removing the forced change screen
 * from the back stack.
 */
package com.lannoren.vms.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.lannoren.vms.data.AppContainer
import com.lannoren.vms.data.api.dto.CoordinatorRoles
import com.lannoren.vms.data.api.dto.CorporateRoles
import com.lannoren.vms.data.api.dto.StaffRoles
import com.lannoren.vms.ui.profile.ChangePasswordScreen
import com.lannoren.vms.ui.profile.ChangePasswordViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ForcedChangePasswordDestination(
    private val coroutineScope: CoroutineScope,
    private val container: AppContainer,
    private val navController: NavHostController,
    private val activeRole: MutableState<String?>
) {
    @Composable
    operator fun invoke(
        animatedScope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        val vm: ChangePasswordViewModel = viewModel(
            factory =
            viewModelFactory {
                initializer {
                    ChangePasswordViewModel(container.accountRepository)
                }
            }
        )

        val uiState by vm.uiState.collectAsState()
        // The registration coroutine runs on the injected coroutineScope, so its lifetime follows
        // that scope rather than this screen's.
        ChangePasswordScreen(
            state = uiState,
            actions = vm,
            onBack = { /* Not used in forced mode */ },
            onSuccess = {
                // Registration was skipped at sign-in while the change was pending.
                coroutineScope.launch { registerDevice(container) }
                // Land on the home route that matches the active role
                val dest =
                    when {
                        // The checks run in order, so a role listed in more than one supported set
                        // gets the first matching route, and a null or unknown role falls through
                        // to the dashboard.
                        activeRole.value in StaffRoles.supported -> "my_visitors"
                        activeRole.value in CoordinatorRoles.supported -> "visitor_approvals_desk"
                        activeRole.value in CorporateRoles.supported ->
                            Routes.campusPresence("visitors")

                        else -> "dashboard"
                    }
                navController.navigate(dest) {
                    // An inclusive pop removes the forced change entry too, so pressing back from
                    // the home route cannot return to it.
                    popUpTo("forced_change_password") {
                        inclusive = true
                    }
                }
            },
            requireCurrentPassword = true // Force user to enter current password
        )
    }
}
