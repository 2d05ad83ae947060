/*
 * Copies the signed-in account's flags from the auth and student repositories into Compose state
 * that the caller owns, then picks the start route and navigates there. For accounts that are not
 * students and have no pending password change, it also registers the device for push messages and
 * asks for notification permission.
 */
package com.lannoren.vms.ui.nav

import android.Manifest
import android.os.Build
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.navigation.NavHostController
import com.lannoren.vms.data.AppContainer
import com.lannoren.vms.data.api.dto.CoordinatorRoles
import com.lannoren.vms.data.api.dto.CorporateRoles
import com.lannoren.vms.data.api.dto.StaffRoles
import com.lannoren.vms.ui.login.LoginUiState

/**
 * After a successful sign-in, copies the session flags into the navigation state
 * and replaces the login screen with the start screen for the account.
 */
internal suspend fun loginNavigation(
    container: AppContainer,
    notificationPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    navController: NavHostController,
    uiState: State<LoginUiState>,
    activeRole: MutableState<String?>,
    canApproveGatePasses: MutableState<Boolean>,
    canRequestGatePass: MutableState<Boolean>,
    hasStudentDesks: MutableState<Boolean>,
    hasGrievanceInbox: MutableState<Boolean>,
    instituteName: MutableState<String?>,
    isStudent: MutableState<Boolean>,
    isHosteller: MutableState<Boolean>,
    leaveEnabled: MutableState<Boolean>,
) {
    // Until the login state reports success, nothing is written and no navigation happens, so an
    // early call does nothing.
    if (!uiState.value.loginSucceeded) return
    activeRole.value = container.authRepository.signedInRole
    canApproveGatePasses.value = container.authRepository.canApproveGatePasses
    canRequestGatePass.value = container.authRepository.canRequestGatePass
    hasStudentDesks.value = container.authRepository.hasAnyStudentApprovalDesk
    hasGrievanceInbox.value = container.authRepository.canAccessGrievanceInbox
    instituteName.value = container.authRepository.signedInInstituteName
    isStudent.value = container.studentRepository.isStudentAccount()
    isHosteller.value = container.studentRepository.isHosteller
    leaveEnabled.value = container.studentRepository.leaveEnabled
    // Students, and accounts that must change their password first, skip push registration and the
    // permission prompt.
    if (!isStudent.value && !uiState.value.requiresPasswordChange) {
        container.pushTokenManager.registerCurrentDevice()
        // POST_NOTIFICATIONS is a runtime permission only from API 33 (Tiramisu), so older
        // versions are not prompted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            notificationPermissionLauncher.launch(
                Manifest.permission.POST_NOTIFICATIONS
            )
        }
    }
    // The first matching branch wins. A student who must change their password goes to
    // forced_change_password, not profile confirmation. A role found in more than one set gets the
    // staff route first, then coordinator, then corporate.
    val target = when {
        uiState.value.requiresPasswordChange -> "forced_change_password"
        isStudent.value && !container.studentRepository.hasConfirmedProfile ->
            "student_confirm_profile"

        isStudent.value -> "student_passes"
        activeRole.value in StaffRoles.supported -> "my_visitors"
        activeRole.value in CoordinatorRoles.supported -> "visitor_approvals_desk"
        activeRole.value in CorporateRoles.supported ->
            Routes.campusPresence("visitors")
        else -> "dashboard"
    }
    navController.navigate(target) {
        // Removing "login" from the back stack, itself included, stops Back from returning to the
        // sign-in screen.
        popUpTo("login") { inclusive = true }
    }
}
