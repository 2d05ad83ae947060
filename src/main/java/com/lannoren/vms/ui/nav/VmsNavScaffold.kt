/*
 * Builds the app's top-level Material 3 screen frame: a Scaffold with an optional bottom
 * navigation bar and a snackbar host, whose body is handed to ScaffoldBody along with the inner
 * padding the Scaffold computes. VmsNavScaffold keeps every input as a constructor field, and
 * Content forwards those fields unchanged to the composables in this file and to ScaffoldBody. The
 * MutableState fields are passed by reference, so the body reads and writes the same role,
 * permission and pending-focus state the caller holds. Bottom tab taps drive the shared
 * NavHostController directly.
 */
package com.lannoren.vms.ui.nav

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.material3.DrawerState
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import com.lannoren.vms.data.AppContainer
import kotlinx.coroutines.CoroutineScope

/**
 * Holds no logic of its own; callers construct it with the current state and call Content from a
 * composable context.
 */
internal class VmsNavScaffold(
    private val showBottomBar: Boolean,
    private val bottomTabs: List<BottomTab>,
    private val currentRoute: String?,
    private val navController: NavHostController,
    private val snackbarHostState: SnackbarHostState,
    private val startDestination: String,
    private val container: AppContainer,
    private val notificationPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    private val coroutineScope: CoroutineScope,
    private val drawerState: DrawerState,
    private val menuClick: () -> Unit,
    private val isCoordinator: Boolean,
    private val activeRole: MutableState<String?>,
    private val canApproveGatePasses: MutableState<Boolean>,
    private val canRequestGatePass: MutableState<Boolean>,
    private val hasStudentDesks: MutableState<Boolean>,
    private val hasGrievanceInbox: MutableState<Boolean>,
    private val instituteName: MutableState<String?>,
    private val isStudent: MutableState<Boolean>,
    private val isHosteller: MutableState<Boolean>,
    private val leaveEnabled: MutableState<Boolean>,
    private val pendingVisitorFocusId: MutableState<Int?>,
    private val pendingMyGatePassFocusId: MutableState<Int?>,
    private val pendingGatePassFocusId: MutableState<Int?>,
) {
    @Composable
    fun Content() {
        // The Scaffold's innerPadding covers the space taken by the bottom bar, so the body needs
        // it to avoid drawing under that bar.
        Scaffold(
            bottomBar = {
                BottomBarContent(showBottomBar, bottomTabs, currentRoute, navController)
            },
            snackbarHost = {
                SnackbarContent(snackbarHostState)
            }
        ) { innerPadding ->
            ScaffoldBody(
                innerPadding, navController, startDestination, container,
                notificationPermissionLauncher, coroutineScope, drawerState,
                menuClick, isCoordinator, activeRole, canApproveGatePasses,
                canRequestGatePass, hasStudentDesks, hasGrievanceInbox,
                instituteName, isStudent, isHosteller, leaveEnabled,
                pendingVisitorFocusId, pendingMyGatePassFocusId, pendingGatePassFocusId
            )
        }
    }
}

@Composable
internal fun BottomBarContent(
    showBottomBar: Boolean,
    bottomTabs: List<BottomTab>,
    currentRoute: String?,
    nav: NavHostController,
) {
                // When false, the bar slot stays empty, so the Scaffold reserves no bottom space
                // for it.
                if (showBottomBar) {
                    NavigationBar {
                        // Highlighting compares currentRoute with tab.route, but a click navigates
                        // to tab.navigateTo. A tab is selected only on an exact string match, and
                        // a null currentRoute selects no tab.
                        bottomTabs.forEach { tab ->
                            val selected = currentRoute == tab.route
                            NavigationBarItem(
                                selected = selected,
                                onClick = {
                                    nav.navigate(tab.navigateTo) {
                                        // Popping back to the graph's start destination keeps the
                                        // back stack from growing with every tab switch, and
                                        // saveState keeps the popped screens' state for later.
                                        popUpTo(nav.graph.findStartDestination().id) {
                                            saveState = true
                                        }
                                        // launchSingleTop stops a second copy of the destination
                                        // when the current tab is tapped again.
                                        launchSingleTop = true
                                        // Restores the state saved by popUpTo on an earlier visit
                                        // to that tab.
                                        restoreState = true
                                    }
                                },
                                icon = { Icon(tab.icon, contentDescription = tab.label) },
                                label = { Text(tab.label) }
                            )
                        }
                    }
                }
}

/**
 * Shows any snackbar posted to the shared host state, which the body can also reach through the
 * same SnackbarHostState instance.
 */
@Composable
internal fun SnackbarContent(snackbarHostState: SnackbarHostState) = SnackbarHost(hostState = snackbarHostState)
