/*
 * Returns the composable body for the leave destination, passing LeaveViewModel's collected
 * uiState, the view model and a back action to LeaveScreen.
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
import com.lannoren.vms.ui.leave.LeaveScreen
import com.lannoren.vms.ui.leave.LeaveViewModel

fun LeaveDestination(
    navController: NavHostController,
    container: AppContainer,
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {

    val viewModel: LeaveViewModel = viewModel(
        factory = viewModelFactory {

            // The factory is consulted only when the store holds no LeaveViewModel, so
            // securityLeaveRepository is bound once per view model and kept across recompositions.
            initializer {
                LeaveViewModel(
                    container.securityLeaveRepository
                )
            }
        }
    )

    val uiState by viewModel.uiState.collectAsState()

    LeaveScreen(
        uiState,
        viewModel,
        {
            // The back action from the leave screen pops this destination off the navigation
            // stack.
            navController.popBackStack()
        }
    )
}
