package com.lannoren.vms.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.material3.DrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import com.lannoren.vms.data.AppContainer
import kotlinx.coroutines.CoroutineScope

@Composable
internal fun AnimatedContentScope.vmsStudentPassesRoute(
    navController: NavHostController,
    coroutineScope: CoroutineScope,
    drawerState: DrawerState,
    onMenu: () -> Unit,
    container: AppContainer,
) = StudentPassesComposable(navController, coroutineScope, drawerState, onMenu, container)(this, currentEntry())

@Composable
internal fun AnimatedContentScope.vmsStudentNewPassRoute(navController: NavHostController, container: AppContainer) =
    NewStudentPassRoute(navController, container)(this, currentEntry())

@Composable
internal fun vmsStudentLeavesRoute(
    navController: NavHostController,
    coroutineScope: CoroutineScope,
    drawerState: DrawerState,
    onMenu: () -> Unit,
    container: AppContainer,
) = StudentLeavesRoute(navController, coroutineScope, drawerState, onMenu, container)

@Composable
internal fun vmsStudentNewLeaveRoute(navController: NavHostController, container: AppContainer) = NewStudentLeaveRoute(navController, container)

@Composable
internal fun AnimatedContentScope.vmsStudentGrievancesRoute(
    navController: NavHostController,
    coroutineScope: CoroutineScope,
    drawerState: DrawerState,
    onMenu: () -> Unit,
    container: AppContainer,
) = with(StudentGrievancesDestination(navController, coroutineScope, drawerState, onMenu, container)) { this@vmsStudentGrievancesRoute(currentEntry()) }

@Composable
internal fun AnimatedContentScope.vmsStudentNewGrievanceRoute(navController: NavHostController, container: AppContainer) =
    with(NewGrievanceDestination(navController, container)) { this@vmsStudentNewGrievanceRoute(currentEntry()) }

@Composable
internal fun AnimatedContentScope.vmsStudentProfileRoute(
    navController: NavHostController,
    onMenu: () -> Unit,
    container: AppContainer,
    activeRole: MutableState<String?>,
    instituteName: MutableState<String?>,
    isStudent: MutableState<Boolean>,
    isHosteller: MutableState<Boolean>,
    leaveEnabled: MutableState<Boolean>,
    hasGrievanceInbox: MutableState<Boolean>,
) = StudentProfileDestination(
    navController, onMenu, container, activeRole, instituteName, isStudent, isHosteller, leaveEnabled, hasGrievanceInbox,
)(this, currentEntry())

@Composable
internal fun AnimatedContentScope.vmsStudentConfirmProfileRoute(navController: NavHostController, container: AppContainer) =
    StudentConfirmProfileRoute(navController, container)(this, currentEntry())

@Composable
internal fun AnimatedContentScope.vmsStudentEmergencyInfoRoute(navController: NavHostController, container: AppContainer) =
    StudentEmergencyInfoRoute(navController, container)(this, currentEntry())

@Composable
internal fun AnimatedContentScope.vmsStudentChangePasswordRoute(navController: NavHostController, container: AppContainer) =
    StudentChangePasswordRoute(navController, container)(this, currentEntry())
