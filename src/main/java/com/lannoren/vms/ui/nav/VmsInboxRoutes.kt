package com.lannoren.vms.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.material3.DrawerState
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.lannoren.vms.data.AppContainer
import kotlinx.coroutines.CoroutineScope

@Composable
internal fun AnimatedContentScope.vmsGrievanceInboxRoute(
    coroutineScope: CoroutineScope,
    drawerState: DrawerState,
    navController: NavHostController,
    onMenu: () -> Unit,
    container: AppContainer,
) = with(VmsNavGraphGrievanceInbox(coroutineScope, drawerState, navController, onMenu, container)) { Content(currentEntry()) }

@Composable
internal fun AnimatedContentScope.vmsStudentApprovalsRoute(
    coroutineScope: CoroutineScope,
    drawerState: DrawerState,
    navController: NavHostController,
    onMenu: () -> Unit,
    container: AppContainer,
) = with(VmsNavGraphStudentApprovals(coroutineScope, drawerState, navController, onMenu, container)) { Content(currentEntry()) }
