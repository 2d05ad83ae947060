/*
 * Builds the signed-in app shell: a modal navigation drawer around a scaffold that hosts the
 * navigation graph. VmsNavGraph reads role and capability flags from the auth and student
 * repositories into remembered states. From those it derives the bottom tabs, the drawer entries
 * and a start route, then hands the state holders to VmsNavScaffold so code there can read and
 * write them. Its effects keep the graph's start destination pinned to the root of the back stack,
 * register for push, route deep links to screens with a pending focus id, and reset everything
 * when the session expires. ConsumeCapturedPhoto delivers a photo string passed back through a
 * back-stack entry once, and AppDrawerContent draws the drawer.
 */
package com.lannoren.vms.ui.nav

import android.Manifest
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.EventNote
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Badge
import androidx.compose.material.icons.filled.BarChart
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.EventAvailable
import androidx.compose.material.icons.filled.HelpOutline
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.HowToReg
import androidx.compose.material.icons.filled.List
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material.icons.filled.QrCodeScanner
import androidx.compose.material.icons.filled.ReportProblem
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material.icons.filled.School
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.rememberDrawerState
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.lannoren.vms.R
import com.lannoren.vms.data.AppContainer
import com.lannoren.vms.data.api.dto.CoordinatorRoles
import com.lannoren.vms.data.api.dto.CorporateRoles
import com.lannoren.vms.data.api.dto.GuardRoles
import com.lannoren.vms.data.api.dto.StaffRoles
import com.lannoren.vms.data.network.SessionEvent
import com.lannoren.vms.ui.components.ProvideInstituteName
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * App shell and navigation graph.
 *
 * Signed-out users start at Login; signed-in users get a role-specific bottom bar and drawer.
 */

private val guardBottomTabs = listOf(
    BottomTab("dashboard", "Home", Icons.Filled.Home),
    BottomTab("register", "Register", Icons.Filled.PersonAdd),
    BottomTab("scan", "Scan", Icons.Filled.QrCodeScanner),
    BottomTab("log", "Log", Icons.Filled.List)
)

/**
 * The plain "security" role gets only Home and Scan; register and log are left out, as they are in
 * the drawer.
 */
private val securityBottomTabs = listOf(
    BottomTab("dashboard", "Home", Icons.Filled.Home),
    BottomTab("scan", "Scan", Icons.Filled.QrCodeScanner)
)

/**
 * Base tabs for staff roles; approval, grievance and student-desk tabs are appended after these
 * according to capability flags.
 */
private val staffBottomTabs = listOf(
    BottomTab("my_visitors", "My Visitors", Icons.Filled.CheckCircle),
    BottomTab("gate_passes", "Gate Passes", Icons.Filled.Badge)
)

/**
 * The first string is the route pattern, which is what a destination reports as its route and so
 * what showBottomBar matches against; the extra argument carries a concrete route built for the
 * "visitors" tab.
 */
private val coordinatorBottomTabs = listOf(
    BottomTab("visitor_approvals_desk", "Visitors", Icons.Filled.HowToReg),
    BottomTab("campus_presence/{tab}", "Campus", Icons.Filled.LocationOn, Routes.campusPresence("visitors"))
)

/**
 * Base student tabs: Leaves is filtered out when leave is disabled, and Grievances is inserted
 * before Profile for hostellers.
 */
private val studentBottomTabs = listOf(
    BottomTab("student_passes", "Gate Passes", Icons.Filled.Badge),
    BottomTab("student_leaves", "Leaves", Icons.Filled.EventAvailable),
    BottomTab("student_profile", "Profile", Icons.Filled.AccountCircle)
)

/**
 * Shared tabs appended conditionally by the role branches of bottomTabs.
 */
private val studentGrievancesTab =
    BottomTab("student_grievances", "Grievances", Icons.Filled.ReportProblem)

private val studentApprovalsTab =
    BottomTab("student_approvals", "Students", Icons.Filled.School)

private val grievanceInboxTab =
    BottomTab("grievance_inbox", "Grievances", Icons.Filled.ReportProblem)

// Corporate-gate accounts get a single tab.
private val corporateBottomTabs = listOf(
    BottomTab("campus_presence/{tab}", "Campus", Icons.Filled.LocationOn, Routes.campusPresence("visitors"))
)

/**
 * Takes the dependency container, an optional deep link to act on, and a callback that runs once
 * that link has been navigated to.
 */
@Composable
fun VmsNavGraph(
    container: AppContainer,
    deepLink: DeepLink? = null,
    onDeepLinkConsumed: () -> Unit = {},
) {
    // Controller, snackbar state, scope and drawer state are remembered so that recomposition
    // keeps the same instances.
    val nav = rememberNavController()
    val snackbarHostState = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()
    val drawerState = rememberDrawerState(DrawerValue.Closed)

    // Each pending focus id is kept both as a State holder, which is passed down to the scaffold,
    // and as a delegated var used here; deep links set them before navigating.
    val pendingVisitorFocusIdState = remember { mutableStateOf<Int?>(null) }
    var pendingVisitorFocusId by pendingVisitorFocusIdState
    val pendingGatePassFocusIdState = remember { mutableStateOf<Int?>(null) }
    var pendingGatePassFocusId by pendingGatePassFocusIdState
    val pendingMyGatePassFocusIdState = remember { mutableStateOf<Int?>(null) }
    var pendingMyGatePassFocusId by pendingMyGatePassFocusIdState

    // Role and capability flags are read from the repositories only at first composition; after
    // that only writes through these holders change them, here on sign-out and session expiry, or
    // wherever the holders are passed.
    val activeRoleState = remember { mutableStateOf(container.authRepository.signedInRole) }
    var activeRole by activeRoleState
    val canApproveGatePassesState = remember { mutableStateOf(container.authRepository.canApproveGatePasses) }
    var canApproveGatePasses by canApproveGatePassesState
    val canRequestGatePassState = remember { mutableStateOf(container.authRepository.canRequestGatePass) }
    var canRequestGatePass by canRequestGatePassState
    val hasStudentDesksState = remember { mutableStateOf(container.authRepository.hasAnyStudentApprovalDesk) }
    var hasStudentDesks by hasStudentDesksState
    val hasGrievanceInboxState = remember { mutableStateOf(container.authRepository.canAccessGrievanceInbox) }
    var hasGrievanceInbox by hasGrievanceInboxState
    val instituteNameState = remember { mutableStateOf(container.authRepository.signedInInstituteName) }
    var instituteName by instituteNameState
    val isStudentState = remember { mutableStateOf(container.studentRepository.isStudentAccount()) }
    var isStudent by isStudentState
    val isHostellerState = remember { mutableStateOf(container.studentRepository.isHosteller) }
    var isHosteller by isHostellerState
    val leaveEnabledState = remember { mutableStateOf(container.studentRepository.leaveEnabled) }
    var leaveEnabled by leaveEnabledState

    // Role classification feeds the tab, drawer and start-route choices; isOpsAdmin covers exactly
    // the ADMIN and SECURITY_ADMIN guard roles.
    val isStaffRole = activeRole in StaffRoles.supported
    val isCorporateRole = activeRole in CorporateRoles.supported
    val isCoordinator = activeRole in CoordinatorRoles.supported
    val isOpsAdmin = activeRole in setOf(GuardRoles.ADMIN, GuardRoles.SECURITY_ADMIN)

    // Remembered with scope and drawerState as keys, so the same lambda instance is passed down
    // while those stay unchanged.
    val onOpenMenu: () -> Unit = remember(scope, drawerState) { { scope.launch { drawerState.open() } } }

    // Branches are checked in order, so a student account wins over any role; the final take(5)
    // caps the bar. Example: a coordinator with all four flags builds Visitors, Campus, Gate
    // Passes, Approvals, Grievances, Students, which is six tabs, and take(5) drops Students. A
    // staff role with all three flags gives exactly five.
    val bottomTabs = (
        when {
            // Example: a hosteller with leave enabled starts from Passes, Leaves, Profile;
            // dropLast(1) leaves Passes, Leaves, then Grievances is added and Profile re-added at
            // the end, giving four tabs. A non-hosteller with leave disabled gets Passes, Profile.
            isStudent -> studentBottomTabs.filter { tab ->
                !(tab.route == "student_leaves" && !leaveEnabled)
            }.let { base ->
                if (isHosteller) base.dropLast(1) + studentGrievancesTab + base.takeLast(1)
                else base
            }
            // Approvals, Grievances and Students are appended in that fixed order, so the five-tab
            // cap, if it bites, trims from the end.
            isStaffRole -> buildList {
                addAll(staffBottomTabs)
                if (canApproveGatePasses) add(BottomTab("approvals", "Approvals", Icons.Filled.HowToReg))
                if (hasGrievanceInbox) add(grievanceInboxTab)
                if (hasStudentDesks) add(studentApprovalsTab)
            }
            // Coordinators additionally get Gate Passes when they may request one, placed before
            // Approvals.
            isCoordinator -> buildList {
                addAll(coordinatorBottomTabs)
                if (canRequestGatePass) add(BottomTab("gate_passes", "Gate Passes", Icons.Filled.Badge))
                if (canApproveGatePasses) add(BottomTab("approvals", "Approvals", Icons.Filled.HowToReg))
                if (hasGrievanceInbox) add(grievanceInboxTab)
                if (hasStudentDesks) add(studentApprovalsTab)
            }
            // Corporate accounts start from the single Campus tab and gain the same optional tabs
            // as staff.
            isCorporateRole -> buildList {
                addAll(corporateBottomTabs)
                if (canApproveGatePasses) add(BottomTab("approvals", "Approvals", Icons.Filled.HowToReg))
                if (hasGrievanceInbox) add(grievanceInboxTab)
                if (hasStudentDesks) add(studentApprovalsTab)
            }
            // Four guard tabs plus Insights is exactly five, so take(5) removes nothing for ops
            // admins.
            isOpsAdmin -> guardBottomTabs + BottomTab("insights", "Insights", Icons.Filled.BarChart)
            // Compared against the literal string, unlike the other roles, which are matched
            // against role sets.
            activeRole == "security" -> securityBottomTabs
            else -> guardBottomTabs
        }
        ).take(5)

    // The branch order here differs from bottomTabs: ops admin is checked second and coordinator
    // before staff. Student still comes first, and the fallback serves guard and security
    // accounts.
    val drawerItems: List<DrawerItem> = when {
        // listOfNotNull drops the null placeholders, so disabled leave or grievance entries simply
        // vanish and the order of the rest is kept.
        isStudent -> listOfNotNull(
            DrawerItem("student_passes", "My Gate Passes", Icons.Filled.Badge),
            DrawerItem("student_new_pass", "Request Gate Pass", Icons.Filled.Add),
            if (leaveEnabled) DrawerItem("student_leaves", "My Leaves", Icons.Filled.EventAvailable) else null,
            if (leaveEnabled) DrawerItem("student_new_leave", "Apply for Leave", Icons.Filled.Add) else null,
            if (isHosteller) DrawerItem("student_grievances", "My Grievances", Icons.Filled.ReportProblem) else null,
            if (isHosteller) DrawerItem("student_new_grievance", "Raise a Grievance", Icons.Filled.Add) else null,
            DrawerItem("student_profile", "My Profile", Icons.Filled.AccountCircle)
        )
        // Ops admins get the full guard set plus insights, roster and leave approvals; grievance
        // and student-approval entries depend on the flags.
        isOpsAdmin -> listOfNotNull(
            DrawerItem("dashboard", "Dashboard", Icons.Filled.Home),
            DrawerItem("register", "Register Visitor", Icons.Filled.PersonAdd),
            DrawerItem("scan", "Scan & Verify", Icons.Filled.QrCodeScanner),
            DrawerItem("log", "Visitor Log", Icons.Filled.List),
            DrawerItem("insights", "Insights", Icons.Filled.BarChart),
            DrawerItem("duty_roster", "Duty Roster", Icons.Filled.Schedule),
            DrawerItem("leave_approvals", "Leave Approvals", Icons.AutoMirrored.Filled.EventNote),
            if (hasGrievanceInbox) DrawerItem("grievance_inbox", "Grievances", Icons.Filled.ReportProblem) else null,
            if (hasStudentDesks) DrawerItem("student_approvals", "Student Approvals", Icons.Filled.School) else null,
            DrawerItem("help", "Help", Icons.Filled.HelpOutline)
        )
        // The Campus entry uses the concrete route from Routes.campusPresence, since navigateTo
        // passes it straight to nav.navigate.
        isCoordinator -> buildList {
            add(DrawerItem("visitor_approvals_desk", "Visitor Approvals", Icons.Filled.HowToReg))
            if (canRequestGatePass) add(DrawerItem("gate_passes", "Gate Passes", Icons.Filled.Badge))
            if (canApproveGatePasses) add(DrawerItem("approvals", "Gate Pass Approvals", Icons.Filled.HowToReg))
            if (hasGrievanceInbox) add(DrawerItem("grievance_inbox", "Grievances", Icons.Filled.ReportProblem))
            if (hasStudentDesks) add(DrawerItem("student_approvals", "Student Approvals", Icons.Filled.School))
            add(DrawerItem(Routes.campusPresence("visitors"), "Campus", Icons.Filled.LocationOn))
            add(DrawerItem("institute_staff", "Institute Staff", Icons.Filled.Badge))
            add(DrawerItem("help", "Help", Icons.Filled.HelpOutline))
        }
        // New Gate Pass and Visit Another Campus are among the routes navigateTo pushes on top of
        // the stack instead of treating them as tab switches.
        isStaffRole -> buildList {
            add(DrawerItem("my_visitors", "My Visitors", Icons.Filled.CheckCircle))
            add(DrawerItem("gate_passes", "Gate Passes", Icons.Filled.Badge))
            add(DrawerItem("new_gate_pass", "New Gate Pass", Icons.Filled.Add))
            add(DrawerItem("new_institute_visit", "Visit Another Campus", Icons.Filled.LocationOn))
            if (canApproveGatePasses) add(DrawerItem("approvals", "Approvals", Icons.Filled.HowToReg))
            if (hasGrievanceInbox) add(DrawerItem("grievance_inbox", "Grievances", Icons.Filled.ReportProblem))
            if (hasStudentDesks) add(DrawerItem("student_approvals", "Student Approvals", Icons.Filled.School))
            add(DrawerItem("help", "Help", Icons.Filled.HelpOutline))
        }
        // Corporate drawer mirrors its tabs, with Help always last.
        isCorporateRole -> buildList {
            add(DrawerItem(Routes.campusPresence("visitors"), "Campus", Icons.Filled.LocationOn))
            if (canApproveGatePasses) add(DrawerItem("approvals", "Approvals", Icons.Filled.HowToReg))
            if (hasGrievanceInbox) add(DrawerItem("grievance_inbox", "Grievances", Icons.Filled.ReportProblem))
            if (hasStudentDesks) add(DrawerItem("student_approvals", "Student Approvals", Icons.Filled.School))
            add(DrawerItem("help", "Help", Icons.Filled.HelpOutline))
        }
        else -> listOfNotNull(
            DrawerItem("dashboard", "Dashboard", Icons.Filled.Home),
            if (activeRole != "security") DrawerItem("register", "Register Visitor", Icons.Filled.PersonAdd) else null,
            DrawerItem("scan", "Scan & Verify", Icons.Filled.QrCodeScanner),
            if (activeRole != "security") DrawerItem("log", "Visitor Log", Icons.Filled.List) else null,
            DrawerItem("leave", "My Leave", Icons.Filled.CalendarMonth),
            DrawerItem("help", "Help", Icons.Filled.HelpOutline)
        )
    }

    // ---------------- Start destination ----------------
    // Read at first composition; afterwards it follows the screen that the session landed on (below).
    var startDestination by remember { mutableStateOf(when {
        // Signed-out users always start at login, whatever role flags were read.
        !container.authRepository.isSignedIn -> "login"
        // A student account that has not confirmed its profile goes to the confirmation screen first.
        isStudent && !container.studentRepository.hasConfirmedProfile -> "student_confirm_profile"
        // The remaining cases give each role its first tab as start: students land on passes,
        // staff on my_visitors, coordinators on the approvals desk, and corporate on Campus.
        isStudent -> "student_passes"
        isStaffRole -> "my_visitors"
        isCoordinator -> "visitor_approvals_desk"
        isCorporateRole -> Routes.campusPresence("visitors")
        else -> "dashboard"
    }) }

    // The graph's start is the root of the back stack (after sign-in, a forced password change, profile
    // confirmation, sign-out or expiry), so that the tabs' popUpTo(findStartDestination()) finds it. The
    // live graph, the graph that the entry's destination came from and NavHost's startDestination change
    // together, so NavHost finds its graph unchanged and keeps its back stack.
    LaunchedEffect(Unit) {
        // Runs for every new top entry, for as long as the composition lives.
        nav.currentBackStackEntryFlow.collect { entry ->
            val root = entry.destination.route
            // No previous entry means this entry is alone on the stack and so is its root.
            // Example: after sign-in navigates to "dashboard" while clearing "login", "dashboard"
            // is the only entry and becomes the start destination.
            if (nav.previousBackStackEntry == null && root != null && root != startDestination) {
                // Both the live graph and the parent graph of the entry's destination are updated
                // before the state, so NavHost sees a start that already matches its graph.
                nav.graph.setStartDestination(root)
                entry.destination.parent?.setStartDestination(root)
                startDestination = root
            }
        }
    }

    // The result is ignored, so a denial blocks nothing in this graph. The contract is remembered: a new
    // one on each recomposition would re-register the launcher and drop a launch made in between.
    val notificationPermissionLauncher = rememberLauncherForActivityResult(
        remember { ActivityResultContracts.RequestPermission() },
    ) { }

    // Keyed on Unit, so this runs once per composition: a user who signs in afterwards is not
    // registered here. Students are skipped entirely.
    LaunchedEffect(Unit) {
        if (container.authRepository.isSignedIn && !isStudent) {
            container.pushTokenManager.registerCurrentDevice()
            // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU); on older
            // versions nothing is requested.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
        }
    }

    // Keyed on deepLink, so each new link reruns the effect; a null link ends it at once.
    LaunchedEffect(deepLink) {
        val link = deepLink ?: return@LaunchedEffect
        // On a cold start the NavHost sets its graph after this effect starts: wait for it.
        nav.currentBackStackEntryFlow.first()
        // Each branch stores its id before navigating, so the target screen can find it in the
        // pending state when it composes; launchSingleTop avoids stacking a second copy when that
        // screen is already on top.
        when (link) {
            is DeepLink.VisitorApproval -> {
                pendingVisitorFocusId = link.visitorId
                nav.navigate("my_visitors") {
                    launchSingleTop = true
                }
            }
            is DeepLink.GatePassApproval -> {
                pendingGatePassFocusId = link.gatePassId
                nav.navigate("approvals") {
                    launchSingleTop = true
                }
            }
            is DeepLink.GatePassDecision -> {
                pendingMyGatePassFocusId = link.gatePassId
                nav.navigate("gate_passes") {
                    launchSingleTop = true
                }
            }
        }
        // Called only after the navigate call, so the caller learns the link was handled; an
        // exception above skips it.
        onDeepLinkConsumed()
    }

    // Global session events -> reset role state, snackbar and forced return to Login. In the app this
    // effect runs on the main thread; the Compose test dispatcher resumes it on the network threads that
    // send the events, and navigation must run on the main thread.
    LaunchedEffect(Unit) { withContext(Dispatchers.Main) {
        // Only Unauthenticated is acted on; any other event is ignored.
        container.sessionEvents.events.collect { event ->
            if (event == SessionEvent.Unauthenticated) {
                // Resets every role flag to its signed-out value; leaveEnabled goes back to true,
                // the value used with no student account.
                activeRole = null
                canApproveGatePasses = false
                canRequestGatePass = false
                hasStudentDesks = false
                hasGrievanceInbox = false
                instituteName = null
                isStudent = false
                isHosteller = false
                leaveEnabled = true
                // popUpTo(0) inclusive clears the whole back stack, so login becomes the only
                // entry and the start-destination effect above re-pins the graph to it.
                nav.navigate("login") { popUpTo(0) { inclusive = true } }
                // Launched separately because showSnackbar suspends until the snackbar is
                // dismissed and would otherwise hold up the event collector.
                scope.launch { snackbarHostState.showSnackbar("Session expired. Please sign in again.") }
            }
        }
    } }

    // Observed as state so that a navigation change recomposes the tab highlight, the bottom bar
    // and the drawer selection.
    val backStack = nav.currentBackStackEntryAsState()
    val currentRoute = backStack.value?.destination?.route
    // The bottom bar shows only while the current destination is one of the tabs. Pattern routes
    // such as "campus_presence/{tab}" match because destination.route reports the pattern.
    val showBottomBar = bottomTabs.any { tab -> tab.route == currentRoute }

    // ---------------- Drawer wrapper ----------------
    fun navigateTo(route: String) {
        // The drawer closes in its own coroutine, so navigation happens at once without waiting
        // for the animation.
        scope.launch { drawerState.close() }
        // The four creation routes are pushed on top, so Back returns to the list they came from.
        // Every other route acts as a tab switch: pop to the start saving state, reuse a top copy,
        // and restore any saved state.
        when (route) {
            "new_institute_visit", "new_gate_pass", "student_new_grievance", "student_new_pass" -> {
                nav.navigate(route)
            }
            else -> nav.navigate(route) {
                // findStartDestination relies on the graph start that the back-stack effect keeps
                // pinned to the current root.
                popUpTo(nav.graph.findStartDestination().id) { saveState = true }
                launchSingleTop = true
                restoreState = true
            }
        }
    }

    // Makes the institute name available to everything inside the drawer and scaffold; it
    // recomposes when the name state changes.
    ProvideInstituteName(instituteName) {
    ModalNavigationDrawer(
        drawerState = drawerState,
        gesturesEnabled = true,
        drawerContent = {
            val baseRoleLabel = when {
                // Corporate roles are matched by set first; any role not listed, including null
                // after sign-out, shows "Guard".
                activeRole in CorporateRoles.supported -> "Corporate Gate"
                activeRole == "campus_coordinator" -> "Campus Coordinator"
                activeRole == "campus_hr" -> "Campus HR"
                activeRole == "department_admin" -> "Department Admin"
                activeRole == "department_faculty" -> "Department Faculty"
                activeRole == "faculty" -> "Faculty Desk"
                activeRole == "security_admin" -> "Control Panel"
                activeRole == "admin" -> "Control Panel"
                activeRole == "security" -> "Security"
                activeRole == "guard" -> "Main Gate"
                else -> "Guard"
            }
            AppDrawerContent(
                items = drawerItems,
                userName = container.authTokenStore.userName ?: "Account",
                roleLabel = if (!instituteName.isNullOrBlank()) "$baseRoleLabel · $instituteName" else baseRoleLabel,
                currentRoute = currentRoute ?: "",
                onNavigate = { route -> navigateTo(route) },
                onAccount = {
                    val accountRoute = if (isStudent) "student_profile" else "profile"
                    if (currentRoute != accountRoute) {
                        // Runs only when not already on the account screen, so tapping it there
                        // neither closes the drawer nor stacks a duplicate.
                        scope.launch { drawerState.close() }
                        nav.navigate(accountRoute)
                    }
                },
                onSignOut = {
                    // Main: in the app the scope's own; under the Compose test dispatcher the steps
                    // after the network calls would resume on the network threads.
                    scope.launch(Dispatchers.Main) {
                        // The steps run in order: close the drawer, unregister the device, log
                        // out, reset the flags, then go to login. If an earlier suspend call
                        // throws, the later steps do not run.
                        drawerState.close()
                        container.pushTokenManager.unregisterCurrentDevice()
                        container.authRepository.logout()
                        activeRole = null
                        canApproveGatePasses = false
                        hasStudentDesks = false
                        instituteName = null
                        isStudent = false
                        isHosteller = false
                        leaveEnabled = true
                        // Pops the back stack while navigating to login, so Back cannot return
                        // into the signed-in screens.
                        nav.navigate("login") { popUpTo(0) }
                    }
                }
            )
        }
    ) {
        // Receives the state holders rather than their values, so reads and writes there go to the
        // same state this function uses; Content() renders it.
        VmsNavScaffold(
            showBottomBar, bottomTabs, currentRoute, nav, snackbarHostState, startDestination, container,
            notificationPermissionLauncher, scope, drawerState, onOpenMenu, isCoordinator,
            activeRoleState, canApproveGatePassesState, canRequestGatePassState, hasStudentDesksState,
            hasGrievanceInboxState, instituteNameState, isStudentState, isHostellerState, leaveEnabledState,
            pendingVisitorFocusIdState, pendingMyGatePassFocusIdState, pendingGatePassFocusIdState,
        ).Content()
    }
    }
}

/**
 * Key under which a captured photo string is passed back through a back-stack entry's saved state.
 */
internal const val CAPTURED_PHOTO_KEY = "captured_photo"

/**
 * Used by a screen that expects a photo back: it watches its own entry's saved state and hands
 * each new value to onPhoto.
 */
@Composable
internal fun ConsumeCapturedPhoto(
    entry: NavBackStackEntry,
    onPhoto: (String) -> Unit,
) {
    // The flow starts at null when the key is absent, so nothing fires until a value is written.
    val capturedPhoto by entry.savedStateHandle
        .getStateFlow<String?>(CAPTURED_PHOTO_KEY, null)
        .collectAsState()

    // Keyed on the value, so each distinct photo restarts the effect once.
    LaunchedEffect(capturedPhoto) {
        val dataUri = capturedPhoto
        if (dataUri != null) {
            // Cleared before the callback, so the photo is delivered only once; the null write
            // restarts the effect, which then does nothing.
            entry.savedStateHandle[CAPTURED_PHOTO_KEY] = null
            onPhoto(dataUri)
        }
    }
}

/**
 * Stateless drawer body: every action goes out through the callbacks, and selection is decided by
 * comparing each item's route with currentRoute.
 */
@Composable
private fun AppDrawerContent(
    items: List<DrawerItem>,
    userName: String,
    roleLabel: String,
    currentRoute: String,
    onNavigate: (String) -> Unit,
    onAccount: () -> Unit,
    onSignOut: () -> Unit,
) {
    // Uses the theme surface colour as the drawer background, while the header below is drawn on a
    // fixed white.
    ModalDrawerSheet(
        drawerContainerColor = MaterialTheme.colorScheme.surface
    ) {
        // Fills the height so the weighted spacer below can push the account actions to the
        // bottom.
        Column(modifier = Modifier.fillMaxHeight()) {
            // "Header" area — white area with logo on the top line, bottom area shows identity information.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(Color.White)
                    .padding(horizontal = 20.dp, vertical = 22.dp),
                verticalArrangement = Arrangement.Top
            ) {
                // Institute logo.
                Image(
                    painter = painterResource(R.drawable.lannoren_logo),
                    contentDescription = "Northwind Academy",
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(36.dp),
                    contentScale = ContentScale.Fit
                )

                // Separates the logo from the identity lines.
                Spacer(Modifier.height(18.dp))

                Text(
                    userName,
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.SemiBold,
                    color = Color(0xFF1A1A1A)
                )

                // The role line is drawn only when it has visible text.
                if (roleLabel.isNotBlank()) {
                    Text(
                        roleLabel,
                        style = MaterialTheme.typography.bodySmall,
                        color = Color(0xFF666666)
                    )
                }
            }

            // Gap between the header and the menu entries.
            Spacer(Modifier.height(8.dp))

            // Main menu links.
            items.forEach { item ->
                NavigationDrawerItem(
                    label = { Text(item.label) },
                    selected = currentRoute == item.route,
                    onClick = { onNavigate(item.route) },
                    icon = { Icon(item.icon, contentDescription = null) },
                    modifier = Modifier.padding(horizontal = 12.dp)
                )
            }

            // Takes all the remaining height, which keeps My Account and Sign Out at the bottom of
            // the sheet.
            Spacer(Modifier.weight(1f))
            HorizontalDivider()

            // Never shown as selected, even while the account screen is open.
            NavigationDrawerItem(
                label = { Text("My Account") },
                selected = false,
                onClick = onAccount,
                modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp),
                icon = { Icon(Icons.Filled.AccountCircle, contentDescription = null) }
            )
            // Sign Out only calls the callback; the whole sequence runs in VmsNavGraph.
            NavigationDrawerItem(
                label = { Text("Sign Out") },
                selected = false,
                onClick = onSignOut,
                modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp),
                icon = { Icon(Icons.AutoMirrored.Filled.Logout, contentDescription = null) }
            )
            // Bottom margin under the last drawer action.
            Spacer(Modifier.height(12.dp))
        }
    }
}
