/*
 * Hosts the grievance inbox destination. Content gets or creates a GrievanceInboxViewModel backed
 * by the container's grievance repository and reloads it on every resume. It then passes its state
 * and the navigation callbacks to GrievanceInboxScreen.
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
import com.lannoren.vms.ui.grievance.GrievanceInboxScreen
import com.lannoren.vms.ui.grievance.GrievanceInboxViewModel
import kotlinx.coroutines.CoroutineScope

class VmsNavGraphGrievanceInbox (
    private val coroutineScope: CoroutineScope,
    private val drawerState: DrawerState,
    private val navController: NavHostController,
    private val menuClick: () -> Unit,
    private val container: AppContainer,
){
    @Composable
    fun AnimatedContentScope.Content (backStackEntry: NavBackStackEntry) {
        // The initializer runs only when the current ViewModelStoreOwner has no
        // GrievanceInboxViewModel yet, so recompositions reuse the same instance and its state.
        val viewModel: GrievanceInboxViewModel = viewModel(
            factory = viewModelFactory {
                initializer { GrievanceInboxViewModel(container.grievanceRepository) }
            },
        )
        val uiState by viewModel.uiState.collectAsState()
        // Loading on each ON_RESUME covers both the first display and coming back from another
        // screen or the background, so the inbox refreshes whenever it becomes visible.
        LifecycleEventEffect(Lifecycle.Event.ON_RESUME) { viewModel.load() }

        GrievanceInboxScreen(
            uiState = uiState,
            viewModel = viewModel,
            onAccountClick = {
                coroutineScope.navigateTo(navController, drawerState, "profile")
            },
            onMenuClick = menuClick,
        )
    }


}
