package com.lannoren.vms.ui.nav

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
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The `LOGIN` destination of the root nav graph.
 *
 * It obtains its scoped [LoginViewModel] via a `viewModel(factory = ...)` initialiser
 * factory and wires the view model's callbacks into [LoginScreen].
 */
internal class LoginDestination(
    private val container: AppContainer,
    private val notificationPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    private val navController: NavHostController,
    private val activeRole: MutableState<String?>,
    private val canApproveGatePasses: MutableState<Boolean>,
    private val canRequestGatePass: MutableState<Boolean>,
    private val hasStudentDesks: MutableState<Boolean>,
    private val hasGrievanceInbox: MutableState<Boolean>,
    private val instituteName: MutableState<String?>,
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
                    val stateHolder = vm.uiState.collectAsState()
                    val state by stateHolder

                    // Once login succeeds, loginNavigation copies the session flags and moves on to the
                    // account's start screen. Keyed on loginSucceeded, so the post-login work runs
                    // once per sign-in.
                    LaunchedEffect(state.loginSucceeded) {
                        // In the app this effect already runs on the main thread; the Compose test
                        // dispatcher resumes it on the server's threads after the network calls, and
                        // navigation must run on the main thread.
                        withContext(Dispatchers.Main) { loginNavigation(
                            container, notificationPermissionLauncher, navController, stateHolder,
                            activeRole, canApproveGatePasses, canRequestGatePass, hasStudentDesks,
                            hasGrievanceInbox, instituteName, isStudent, isHosteller, leaveEnabled,
                        ) }
                    }

                    // The forgot-password route reads accountType at click time, so it follows the
                    // account type currently selected.
                    LoginScreen(
                        state = state,
                        onIdentifierChange = vm::onEmailChange,
                        onPasswordChange = vm::onPasswordChange,
                        onSubmit = vm::signIn,
                        onAccountTypeChange = vm::onAccountTypeChange,
                        onForgotPassword = {
                            navController.navigate(Routes.forgotPassword(state.accountType.name))
                        },
                    )
    }
}
