/*
 * Returns the composable body for the duty roster destination, which feeds a repository-backed
 * view model's collected uiState into DutyRosterScreen along with a back action.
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
import com.lannoren.vms.ui.roster.DutyRosterScreen
import com.lannoren.vms.ui.roster.DutyRosterViewModel

fun DutyRosterDestination(
    navController: NavHostController,
    container: AppContainer,
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {

    val viewModel: DutyRosterViewModel = viewModel(
        factory = viewModelFactory {

            // The initializer runs only when no DutyRosterViewModel is stored yet for the current
            // owner, so the container's repository is read at first creation and later
            // recompositions reuse that instance.
            initializer {
                DutyRosterViewModel(
                    container.dutyRosterRepository
                )
            }
        }
    )

    val uiState by
    viewModel.uiState.collectAsState()

    DutyRosterScreen(
        uiState,
        viewModel,
        {
            // The screen's back callback removes this entry from the navigation back stack.
            navController.popBackStack()
        }
    )
}
