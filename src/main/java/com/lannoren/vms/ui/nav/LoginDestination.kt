package com.lannoren.vms.ui.nav

import android.Manifest
import android.os.Build
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.lannoren.vms.data.AppContainer
import com.lannoren.vms.ui.login.LoginScreen
import com.lannoren.vms.ui.login.LoginViewModel

/**
 * The `LOGIN` destination of the root nav graph.
 *
 * A standalone class with an `invoke` operator. It obtains its scoped
 * [com.lannoren.vms.ui.login.LoginViewModel] via a `viewModel(factory = ...)` initialiser
 * factory and wires the view model's callbacks into [LoginScreen].
 */
internal class LoginDestination(
    private val container: AppContainer,
    private val notificationPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    private val navController: NavHostController,
    private val activeRole: MutableState<String>,
    private val canApproveGatePasses: MutableState<Boolean>,
    private val canRequestGatePass: MutableState<Boolean>,
    private val hasStudentDesks: MutableState<Boolean>,
    private val hasGrievanceInbox: MutableState<Boolean>,
    private val instituteName: MutableState<String>,
    private val isStudent: MutableState<Boolean>,
    private val isHosteller: MutableState<Boolean>,
    // Visibility of the Leave category in the navigator.
    private val leaveEnabled: MutableState<Boolean>,
) {

    @Composable
    operator fun invoke(
        animatedScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
                    // The initializer runs only when the current ViewModelStoreOwner has no
                    // LoginViewModel yet, so recompositions reuse the same instance and its
                    // typed-in state.
                    val vm: LoginViewModel = viewModel(
                        factory = viewModelFactory {
                            initializer {
                                LoginViewModel(
                                    container.authRepository,
                                    container.studentRepository
                                )
                            }
                        }
                    )
                    // Each uiState emission recomposes this destination with the new state.
                    val state by vm.uiState.collectAsState()

                    // Once login succeeds, derive the role flags FIRST, then navigate to
                    // ROLE_SELECT, whose chooser reads those flags. See [DeskAccessPolicy].
                    val loggedIn = state.loginSucceeded
                    // Keyed on loginSucceeded, so the block reruns only when that value changes;
                    // repeated emissions with the same value do not repeat the post-login work.
                    LaunchedEffect(loggedIn) {
                        // Compared with == true, so both null and false skip the post-login work.
                        if (state.loginSucceeded == true) {
                            // Notification permission (POST_NOTIFICATIONS) on Android 13+.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                // launch returns at once, so the steps below and the navigation
                                // continue without waiting for the user's answer to the permission
                                // prompt.
                                notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                            }
                            val signedInRole = state.role
                            // A failed grievance-access lookup falls back to GrievanceAccess.NONE
                            // instead of stopping the login flow.
                            val first = container.authRepository.checkGrievanceAccess()
                                .getOrDefault(com.lannoren.vms.data.GrievanceAccess.NONE)
                            // Theme colour from the signed-in account's profile.
                            val colorTheme = if (signedInRole == "student") {
                                container.authRepository.studentProfile()
                                    .getOrNull()
                                    ?.colorTheme
                            } else {
                                (container.authRepository.accountInfo()
                                    .getOrNull() as? com.lannoren.vms.data.AccountInfo.Desk)
                                    ?.colorTheme
                            }
                            // colorTheme is null when the profile fetch fails or the account info
                            // is not a Desk.
                            SettingsStore.setTheme(colorTheme)
                            SettingsStore.setRole(signedInRole)
                            // Capability flags for the ROLE_SELECT cards.
                            val studentEmpty = Access(emptySet())
                            val fresh = Access(
                                first.capabilities,
                                isStudent = signedInRole == "student",
                                isHosteller = signedInRole == "student" &&
                                    (container.authRepository.studentProfile()
                                        .getOrNull()
                                        ?.isHosteller == true),
                            )
                            // When state.canEnterGrievance is null, the cached side of the merge
                            // is an empty capability set.
                            val resolved = DeskAccessPolicy.resolve(
                                firstLookup = fresh,
                                cachedInForegroundContext = state.canEnterGrievance ?: studentEmpty,
                            )
                            // These writes must finish before navigate at the end, because the
                            // ROLE_SELECT chooser reads them.
                            activeRole.value = signedInRole
                            canApproveGatePasses.value =
                                Capability.CAN_APPROVE_GATE_PASSES in resolved.capabilities
                            canRequestGatePass.value =
                                Capability.CAN_REQUEST_GATE_PASS in resolved.capabilities
                            // hasStudentDesks is driven by CAN_FILE_COMPLAINT, not by the student
                            // role.
                            hasStudentDesks.value =
                                Capability.CAN_FILE_COMPLAINT in resolved.capabilities
                            hasGrievanceInbox.value =
                                Capability.CAN_MANAGE_SOCIAL_GRIEVANCE in resolved.capabilities
                            // The account's institute name; blank if the fetch failed.
                            instituteName.value = when (signedInRole) {
                                "student" -> container.authRepository.studentProfile()
                                    .getOrNull()?.instituteName.orEmpty()
                                "society" -> (container.authRepository.accountInfo()
                                    .getOrNull() as? com.lannoren.vms.data.AccountInfo.Desk)
                                    ?.socName ?: (container.authRepository.accountInfo()
                                    .getOrNull() as? com.lannoren.vms.data.AccountInfo.Desk)
                                    ?.instituteName.orEmpty()
                                else -> (container.authRepository.accountInfo()
                                    .getOrNull() as? com.lannoren.vms.data.AccountInfo.Desk)
                                    ?.instituteName.orEmpty()
                            }
                            isStudent.value = signedInRole == "student"
                            // Hosteller flag from the student profile.
                            isHosteller.value = signedInRole == "student" &&
                                (container.authRepository.studentProfile()
                                    .getOrNull()?.isHosteller == true)
                            // Leave gate from the nav config; any error keeps it hidden.
                            leaveEnabled.value = container.authRepository.navConfig()
                                .getOrNull()?.socStudentLeave == true
                            // Built from the MutableStates just written, so the saved session
                            // matches the flags ROLE_SELECT will show.
                            SessionStore.save(
                                Session(
                                    role = signedInRole,
                                    canApprove = canApproveGatePasses.value,
                                    canRequest = canRequestGatePass.value,
                                    hasStudentDesks = hasStudentDesks.value,
                                    hasGrievanceInbox = hasGrievanceInbox.value,
                                    instituteName = instituteName.value,
                                    isStudent = isStudent.value,
                                    isHosteller = isHosteller.value,
                                    leaveEnabled = leaveEnabled.value,
                                )
                            )
                            navController.navigate(Routes.ROLE_SELECT) {
                                // Removing LOGIN inclusively means Back from ROLE_SELECT does not
                                // return to the login form.
                                popUpTo(Routes.LOGIN) { inclusive = true }
                                // Keeps a second ROLE_SELECT from being stacked if navigate runs
                                // again while it is already on top.
                                launchSingleTop = true
                            }
                        }
                    }

                    // The forgot-password route reads accountType at click time, so it follows the
                    // account type currently selected.
                    LoginScreen(
                        state = state,
                        onIdentifierChange = vm::onIdentifierChange,
                        onPasswordChange = vm::onPasswordChange,
                        onSubmit = vm::submit,
                        onAccountTypeChange = vm::selectAccountType,
                        onForgotPassword = {
                            navController.navigate(Routes.forgotPassword(state.accountType.name))
                        },
                    )
    }
}
