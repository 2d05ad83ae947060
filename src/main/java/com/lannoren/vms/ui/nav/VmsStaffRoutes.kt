package com.lannoren.vms.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import com.lannoren.vms.data.AppContainer

@Composable
internal fun AnimatedContentScope.vmsMyVisitorsRoute(
    navController: NavHostController,
    onMenu: () -> Unit,
    container: AppContainer,
    focusVisitorId: MutableState<Int?>,
) = with(MyVisitorsDestination(navController, onMenu, container, focusVisitorId)) { Content(currentEntry()) }

@Composable
internal fun AnimatedContentScope.vmsGatePassesRoute(
    navController: NavHostController,
    onMenu: () -> Unit,
    container: AppContainer,
    focusGatePassId: MutableState<Int?>,
) = MyGatePassesContent(navController, onMenu, container, focusGatePassId).Content(this, currentEntry())

@Composable
internal fun AnimatedContentScope.vmsNewGatePassRoute(navController: NavHostController, container: AppContainer) =
    with(NewGatePassContent(navController, container)) { Content(currentEntry()) }

@Composable
internal fun AnimatedContentScope.vmsNewInstituteVisitRoute(navController: NavHostController, container: AppContainer) =
    with(NewInstituteVisitContent(navController, container)) { Content(currentEntry()) }

@Composable
internal fun AnimatedContentScope.vmsApprovalsRoute(
    navController: NavHostController,
    onMenu: () -> Unit,
    isCoordinator: Boolean,
    container: AppContainer,
    focusGatePassId: MutableState<Int?>,
) = with(GatePassApprovalsDestination(navController, onMenu, isCoordinator, container, focusGatePassId)) { invoke(currentEntry()) }
