/*
 * Shows the campus presence screen for one navigation entry. It reads the "tab" argument, builds a
 * view model seeded with that tab and the gate dashboard repository, and renders the screen from
 * the view model's state. The class is a composable function of (AnimatedContentScope,
 * NavBackStackEntry), and back and menu actions come from the constructor.
 */
package com.lannoren.vms.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.lannoren.vms.data.AppContainer
import com.lannoren.vms.ui.presence.CampusPresenceScreen
import com.lannoren.vms.ui.presence.CampusPresenceTab
import com.lannoren.vms.ui.presence.CampusPresenceViewModel

/** Campus presence + tab arg (`employees` / `vendors`, anything else opens visitors). */
internal class CampusPresenceRoute(
    private val navController: NavHostController,
    private val menuClick:     () -> Unit,
    private val container:     AppContainer,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {

    @Composable override fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // A missing arguments bundle or a missing key gives null, which also falls to VISITORS.
        val tabArg = when (entry.arguments?.getString("tab")) {
            "employees" -> CampusPresenceTab.EMPLOYEES
            "vendors"   -> CampusPresenceTab.VENDORS
            else        -> CampusPresenceTab.VISITORS
        }
        // The initializer runs only when the owner has no stored view model of this type, so
        // tabArg is applied on first creation only.
        val pVM: CampusPresenceViewModel = viewModel(
            factory = viewModelFactory {
                initializer {
                    CampusPresenceViewModel(
                        container.gateDashboardRepository,
                        tabArg,
                    )
                }
            },
        )
        // collectAsState recomposes the screen on each new uiState value.
        val state by pVM.uiState.collectAsState()
        CampusPresenceScreen(
            state     = state,
            viewModel = pVM,
            onBack    = { navController.popBackStack() },
            onMenu    = menuClick,
        )
    }
}
