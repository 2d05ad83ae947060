package com.lannoren.vms.ui.nav

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.material3.DrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.lannoren.vms.data.AppContainer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** A destination drawn inside NavHost's composable { } block. */
internal interface RouteComposable {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry)
}

/** Drawer navigation from a screen: closes the drawer, then opens [route]. */
@JvmName("navigateFrom")
internal fun navigateTo(coroutineScope: CoroutineScope, navController: NavHostController, drawerState: DrawerState, route: String) =
    coroutineScope.navigateTo(navController, drawerState, route)

internal fun CoroutineScope.navigateTo(navController: NavHostController, drawerState: DrawerState, route: String) {
    launch { drawerState.close() }
    navController.navigate(route) { launchSingleTop = true }
}

@Composable
internal fun AnimatedContentScope.vmsLoginRoute(
    container: AppContainer,
    navController: NavHostController,
    notificationPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    activeRole: MutableState<String?>,
    canApproveGatePasses: MutableState<Boolean>,
    canRequestGatePass: MutableState<Boolean>,
    hasStudentDesks: MutableState<Boolean>,
    hasGrievanceInbox: MutableState<Boolean>,
    instituteName: MutableState<String?>,
    isStudent: MutableState<Boolean>,
    isHosteller: MutableState<Boolean>,
    leaveEnabled: MutableState<Boolean>,
) = LoginDestination(
    container, notificationPermissionLauncher, navController, activeRole, canApproveGatePasses, canRequestGatePass,
    hasStudentDesks, hasGrievanceInbox, instituteName, isStudent, isHosteller, leaveEnabled,
)(this, currentEntry())

@Composable
internal fun AnimatedContentScope.vmsForgotPasswordRoute(
    navController: NavHostController,
    container: AppContainer,
    backStackEntry: NavBackStackEntry,
) = forgotPasswordDestination(navController, container)(this, backStackEntry)

@Composable
internal fun AnimatedContentScope.vmsForcedChangePasswordRoute(
    coroutineScope: CoroutineScope,
    container: AppContainer,
    navController: NavHostController,
    activeRole: MutableState<String?>,
) = ForcedChangePasswordDestination(coroutineScope, container, navController, activeRole)(this, currentEntry())

@Composable
internal fun AnimatedContentScope.vmsChangePasswordRoute(navController: NavHostController, container: AppContainer) =
    ChangePasswordDestination(navController, container)(this, currentEntry())
