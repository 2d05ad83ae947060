package com.lannoren.vms.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.lannoren.vms.data.AppContainer

@Composable
internal fun AnimatedContentScope.vmsInsightsRoute(navController: NavHostController, onMenu: () -> Unit, container: AppContainer) =
    ExecutiveDashboardRouteContent(navController, onMenu, container)(this, currentEntry())

@Composable
internal fun AnimatedContentScope.vmsDutyRosterRoute(navController: NavHostController, container: AppContainer) =
    DutyRosterDestination(navController, container)(this, currentEntry())

@Composable
internal fun AnimatedContentScope.vmsLeaveRoute(navController: NavHostController, container: AppContainer) =
    LeaveDestination(navController, container)(this, currentEntry())

@Composable
internal fun AnimatedContentScope.vmsLeaveApprovalsRoute(navController: NavHostController, container: AppContainer) =
    LeaveApprovalsComposable(navController, container)(this, currentEntry())

@Composable
internal fun AnimatedContentScope.vmsCampusPresenceRoute(
    navController: NavHostController,
    onMenu: () -> Unit,
    container: AppContainer,
    backStackEntry: NavBackStackEntry,
) = CampusPresenceRoute(navController, onMenu, container)(this, backStackEntry)
