package com.lannoren.vms.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import com.lannoren.vms.data.AppContainer

@Composable
internal fun AnimatedContentScope.vmsDashboardRoute(
    navController: NavHostController,
    onMenu: () -> Unit,
    container: AppContainer,
    activeRole: MutableState<String?>,
) = DashboardRouteContent(navController, onMenu, container, activeRole)(this, currentEntry())

@Composable
internal fun AnimatedContentScope.vmsRegisterRoute(navController: NavHostController, onMenu: () -> Unit, container: AppContainer) =
    RegisterVisitorComposable(navController, onMenu, container)(this, currentEntry())

@Composable
internal fun AnimatedContentScope.vmsGrievancePhotoCaptureRoute(navController: NavHostController) =
    CameraCaptureDestination(navController)(this, currentEntry())

@Composable
internal fun AnimatedContentScope.vmsStudentPhotoCaptureRoute(navController: NavHostController) =
    CameraRouteContent(navController)(this, currentEntry())

@Composable
internal fun AnimatedContentScope.vmsStaffPhotoCaptureRoute(navController: NavHostController) =
    CameraRouteContent(navController)(this, currentEntry())
