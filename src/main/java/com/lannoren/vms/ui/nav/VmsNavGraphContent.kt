/*
 * Builds the app's navigation graph inside the scaffold. ScaffoldBody gathers the controller, the
 * AppContainer, the drawer handles and a set of MutableState flags, packs them into a
 * VmsNavGraphContent and invokes it at once with the scaffold's inner padding. That object hosts a
 * NavHost that maps each route string to a vms…Route function and passes each one only the
 * dependencies it takes. The MutableState objects are passed on as the state objects themselves,
 * so a route that writes a role or capability flag changes the value seen by every other holder of
 * the same state. currentEntry works only while composing inside one of these destinations, where
 * NavHost installs the NavBackStackEntry as the ViewModel store owner; anywhere else the `as` cast
 * throws ClassCastException.
 */
package com.lannoren.vms.ui.nav

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.DrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import com.lannoren.vms.data.AppContainer
import kotlinx.coroutines.CoroutineScope

/** The scaffold's body: [VmsNavGraphContent] in the space the bars leave. */
@Composable
internal fun ScaffoldBody(
    innerPadding: PaddingValues,
    navController: NavHostController,
    startDestination: String,
    container: AppContainer,
    notificationPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    coroutineScope: CoroutineScope,
    drawerState: DrawerState,
    menuClick: () -> Unit,
    isCoordinator: Boolean,
    activeRole: MutableState<String?>,
    canApproveGatePasses: MutableState<Boolean>,
    canRequestGatePass: MutableState<Boolean>,
    hasStudentDesks: MutableState<Boolean>,
    hasGrievanceInbox: MutableState<Boolean>,
    instituteName: MutableState<String?>,
    isStudent: MutableState<Boolean>,
    isHosteller: MutableState<Boolean>,
    leaveEnabled: MutableState<Boolean>,
    pendingVisitorFocusId: MutableState<Int?>,
    pendingMyGatePassFocusId: MutableState<Int?>,
    pendingGatePassFocusId: MutableState<Int?>,
) = VmsNavGraphContent(
    navController, startDestination, container, notificationPermissionLauncher, coroutineScope, drawerState,
    menuClick, isCoordinator, activeRole, canApproveGatePasses, canRequestGatePass, hasStudentDesks,
    hasGrievanceInbox, instituteName, isStudent, isHosteller, leaveEnabled, pendingVisitorFocusId,
    pendingMyGatePassFocusId, pendingGatePassFocusId,
)(innerPadding)

/** The back stack entry of the destination being composed (NavHost provides it as the ViewModel store owner). */
@Composable
internal fun currentEntry(): NavBackStackEntry = LocalViewModelStoreOwner.current as NavBackStackEntry

/** Scaffold content hosting the app's [NavHost] with every destination. */
private class VmsNavGraphContent(
    private val navController: NavHostController,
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
) : @Composable (PaddingValues) -> Unit {
    /**
     * Each composition of ScaffoldBody constructs a fresh instance and calls this, so plain values
     * such as isCoordinator carry the caller's current argument rather than one captured earlier.
     */
    @Composable
    override fun invoke(padding: PaddingValues) {
        // The padding goes on the NavHost as a whole, so every destination is laid out inside the
        // space the bars leave, and no route function takes a padding parameter of its own.
        NavHost(
            navController = navController,
            startDestination = startDestination,
            modifier = Modifier.padding(padding),
        ) {
            // These route strings are the only link between this graph and navigate calls
            // elsewhere. Navigating to a string that is not registered here makes NavController
            // throw IllegalArgumentException.
            composable("login") {
                // Login receives every shared flag except the three pending focus ids. It can
                // therefore set the session's role, institute and feature switches for all the
                // screens that follow.
                vmsLoginRoute(
                    container = container,
                    navController = navController,
                    notificationPermissionLauncher = notificationPermissionLauncher,
                    activeRole = activeRole,
                    canApproveGatePasses = canApproveGatePasses,
                    canRequestGatePass = canRequestGatePass,
                    hasStudentDesks = hasStudentDesks,
                    hasGrievanceInbox = hasGrievanceInbox,
                    instituteName = instituteName,
                    isStudent = isStudent,
                    isHosteller = isHosteller,
                    leaveEnabled = leaveEnabled,
                )
            }
            // The {accountType} segment is declared as StringType, and the route function reads it
            // from backStackEntry. A navigate call must fill in the segment, because the bare
            // string forgot_password is not registered.
            composable(
                "forgot_password/{accountType}",
                arguments = listOf(navArgument("accountType") { type = NavType.StringType }),
            ) { backStackEntry ->
                vmsForgotPasswordRoute(
                    navController = navController,
                    container = container,
                    backStackEntry = backStackEntry,
                )
            }
            // The student passes, leaves and grievances lists, and the grievance inbox and student
            // approvals screens below, get coroutineScope and drawerState as well as onMenu. Every
            // other destination gets onMenu alone or no drawer handle at all.
            composable("student_passes") {
                vmsStudentPassesRoute(
                    navController = navController,
                    coroutineScope = coroutineScope,
                    drawerState = drawerState,
                    onMenu = menuClick,
                    container = container,
                )
            }
            // Form screens like this one take only the controller and container, with no menu
            // callback.
            composable("student_new_pass") {
                vmsStudentNewPassRoute(navController = navController, container = container)
            }
            composable("student_leaves") {
                vmsStudentLeavesRoute(
                    navController = navController,
                    coroutineScope = coroutineScope,
                    drawerState = drawerState,
                    onMenu = menuClick,
                    container = container,
                )
            }
            composable("student_new_leave") {
                vmsStudentNewLeaveRoute(navController = navController, container = container)
            }
            composable("student_grievances") {
                vmsStudentGrievancesRoute(
                    navController = navController,
                    coroutineScope = coroutineScope,
                    drawerState = drawerState,
                    onMenu = menuClick,
                    container = container,
                )
            }
            composable("student_new_grievance") {
                vmsStudentNewGrievanceRoute(navController = navController, container = container)
            }
            // The three photo-capture destinations (grievance, student and staff) take only the
            // navController, not the container.
            composable("grievance_photo_capture") {
                vmsGrievancePhotoCaptureRoute(navController = navController)
            }
            // Every route is registered whatever the role. The hasGrievanceInbox flag is forwarded
            // to login and student_profile, but not to this destination.
            composable("grievance_inbox") {
                vmsGrievanceInboxRoute(
                    coroutineScope = coroutineScope,
                    drawerState = drawerState,
                    navController = navController,
                    onMenu = menuClick,
                    container = container,
                )
            }
            composable("student_approvals") {
                vmsStudentApprovalsRoute(
                    coroutineScope = coroutineScope,
                    drawerState = drawerState,
                    navController = navController,
                    onMenu = menuClick,
                    container = container,
                )
            }
            // The student profile gets role, institute, student, hosteller, leave and
            // grievance-inbox flags. It gets none of the gate-pass or student-desk flags that the
            // staff profile route receives.
            composable("student_profile") {
                vmsStudentProfileRoute(
                    navController = navController,
                    onMenu = menuClick,
                    container = container,
                    activeRole = activeRole,
                    instituteName = instituteName,
                    isStudent = isStudent,
                    isHosteller = isHosteller,
                    leaveEnabled = leaveEnabled,
                    hasGrievanceInbox = hasGrievanceInbox,
                )
            }
            composable("student_confirm_profile") {
                vmsStudentConfirmProfileRoute(navController = navController, container = container)
            }
            composable("student_emergency_info") {
                vmsStudentEmergencyInfoRoute(navController = navController, container = container)
            }
            composable("student_change_password") {
                vmsStudentChangePasswordRoute(navController = navController, container = container)
            }
            composable("student_photo_capture") {
                vmsStudentPhotoCaptureRoute(navController = navController)
            }
            // The dashboard receives the shared activeRole state object. A role written by login,
            // a profile screen or the forced password change is the same state it holds.
            composable("dashboard") {
                vmsDashboardRoute(
                    navController = navController,
                    onMenu = menuClick,
                    container = container,
                    activeRole = activeRole,
                )
            }
            composable("insights") {
                vmsInsightsRoute(navController = navController, onMenu = menuClick, container = container)
            }
            composable("register") {
                vmsRegisterRoute(navController = navController, onMenu = menuClick, container = container)
            }
            // Insights, register and log receive onMenu; scan does not.
            composable("scan") {
                vmsScanRoute(navController = navController, container = container)
            }
            composable("log") {
                vmsLogRoute(navController = navController, onMenu = menuClick, container = container)
            }
            // The pending focus id is passed as the MutableState itself, so the destination sees
            // whatever id was set before navigating here and can write to it. my_visitors,
            // gate_passes and approvals each get a different state.
            composable("my_visitors") {
                vmsMyVisitorsRoute(
                    navController = navController,
                    onMenu = menuClick,
                    container = container,
                    focusVisitorId = pendingVisitorFocusId,
                )
            }
            composable("visitor_approvals_desk") {
                vmsVisitorApprovalsDeskRoute(
                    navController = navController,
                    onMenu = menuClick,
                    container = container,
                )
            }
            // This route gets pendingMyGatePassFocusId, while approvals gets
            // pendingGatePassFocusId. Because these are two separate states, an id set for one
            // list is not handed to the other destination.
            composable("gate_passes") {
                vmsGatePassesRoute(
                    navController = navController,
                    onMenu = menuClick,
                    container = container,
                    focusGatePassId = pendingMyGatePassFocusId,
                )
            }
            composable("new_gate_pass") {
                vmsNewGatePassRoute(navController = navController, container = container)
            }
            composable("new_institute_visit") {
                vmsNewInstituteVisitRoute(navController = navController, container = container)
            }
            // isCoordinator is a plain Boolean taken from the caller of ScaffoldBody, and
            // approvals is the only destination that receives it.
            composable("approvals") {
                vmsApprovalsRoute(
                    navController = navController,
                    onMenu = menuClick,
                    isCoordinator = isCoordinator,
                    container = container,
                    focusGatePassId = pendingGatePassFocusId,
                )
            }
            composable("institute_staff") {
                vmsInstituteStaffRoute(navController = navController, container = container)
            }
            // userId is declared as IntType, so the route matches only when the segment parses as
            // an integer. The route function reads the id from backStackEntry.
            composable(
                "edit_staff/{userId}",
                arguments = listOf(navArgument("userId") { type = NavType.IntType }),
            ) { backStackEntry ->
                vmsEditStaffRoute(
                    navController = navController,
                    container = container,
                    backStackEntry = backStackEntry,
                )
            }
            // The staff profile receives the gate-pass and student-desk flags plus instituteName.
            // It does not receive isStudent, isHosteller, leaveEnabled or hasGrievanceInbox.
            composable("profile") {
                vmsProfileRoute(
                    navController = navController,
                    container = container,
                    activeRole = activeRole,
                    canApproveGatePasses = canApproveGatePasses,
                    canRequestGatePass = canRequestGatePass,
                    hasStudentDesks = hasStudentDesks,
                    instituteName = instituteName,
                )
            }
            composable("help") {
                vmsHelpRoute(navController = navController, container = container)
            }
            composable("edit_profile") {
                vmsEditProfileRoute(navController = navController, container = container)
            }
            composable("staff_photo_capture") {
                vmsStaffPhotoCaptureRoute(navController = navController)
            }
            // Besides the controller and container, this route gets coroutineScope and the shared
            // activeRole state, so it can change the role that the dashboard and profile screens
            // hold.
            composable("forced_change_password") {
                vmsForcedChangePasswordRoute(
                    coroutineScope = coroutineScope,
                    container = container,
                    navController = navController,
                    activeRole = activeRole,
                )
            }
            composable("change_password") {
                vmsChangePasswordRoute(navController = navController, container = container)
            }
            // Duty roster, leave and leave approvals take only the controller and container.
            // leaveEnabled is not forwarded to any of them.
            composable("duty_roster") {
                vmsDutyRosterRoute(navController = navController, container = container)
            }
            composable("leave") {
                vmsLeaveRoute(navController = navController, container = container)
            }
            composable("leave_approvals") {
                vmsLeaveApprovalsRoute(navController = navController, container = container)
            }
            // tab is a string argument read from backStackEntry, and vmsCampusPresenceRoute
            // decides what each value shows. This is the only argument route that also gets
            // onMenu.
            composable(
                "campus_presence/{tab}",
                arguments = listOf(navArgument("tab") { type = NavType.StringType }),
            ) { backStackEntry ->
                vmsCampusPresenceRoute(
                    navController = navController,
                    onMenu = menuClick,
                    container = container,
                    backStackEntry = backStackEntry,
                )
            }
        }
    }
}
