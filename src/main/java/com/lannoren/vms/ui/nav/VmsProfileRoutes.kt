package com.lannoren.vms.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.lannoren.vms.data.AppContainer

@Composable
internal fun AnimatedContentScope.vmsProfileRoute(
    navController: NavHostController,
    container: AppContainer,
    activeRole: MutableState<String?>,
    canApproveGatePasses: MutableState<Boolean>,
    canRequestGatePass: MutableState<Boolean>,
    hasStudentDesks: MutableState<Boolean>,
    instituteName: MutableState<String?>,
) = ProfileDestination(
    navController, container, activeRole, canApproveGatePasses, canRequestGatePass, hasStudentDesks, instituteName,
).Content(this, currentEntry())

@Composable
internal fun AnimatedContentScope.vmsEditProfileRoute(navController: NavHostController, container: AppContainer) =
    EditProfileRouteContent(navController, container)(this, currentEntry())

@Composable
internal fun AnimatedContentScope.vmsHelpRoute(navController: NavHostController, container: AppContainer) =
    HelpRouteContent(navController, container)(this, currentEntry())

@Composable
internal fun AnimatedContentScope.vmsVisitorApprovalsDeskRoute(navController: NavHostController, onMenu: () -> Unit, container: AppContainer) =
    VisitorApprovalsDeskContent(navController, onMenu, container).Content(this, currentEntry())

@Composable
internal fun AnimatedContentScope.vmsInstituteStaffRoute(navController: NavHostController, container: AppContainer) =
    with(InstituteStaffDestination(navController, container)) { invoke(currentEntry()) }

@Composable
internal fun AnimatedContentScope.vmsEditStaffRoute(
    navController: NavHostController,
    container: AppContainer,
    backStackEntry: NavBackStackEntry,
) = editStaffDestination(navController, container)(this, backStackEntry)
