/*
 * Builds the profile menu. ProfileScreenContent comes first, then clickable rows that pass
 * navigation to the caller's callbacks. Some rows are gated by isOperationalAdmin and
 * canApplyForLeave. Sign-out goes through a local confirm dialog before viewModel.signOut. The
 * screen leaves only when uiState.signedOut becomes true, through a LaunchedEffect that calls
 * onLogout. ProfileEntry takes string resource ids, so every row resolves its text the same way.
 */
package com.lannoren.vms.ui.profile

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.ListItem
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.lannoren.vms.R
import com.lannoren.vms.ui.components.VmsTopBar

@Composable
fun ProfileScreen(
    uiState: ProfileUiState,
    viewModel: ProfileViewModel,
    onBack: () -> Unit,
    onLogout: () -> Unit,
    onEditProfile: () -> Unit,
    onChangePassword: () -> Unit,
    onDutyRoster: () -> Unit,
    onLeaveApprovals: () -> Unit,
    onLeave: () -> Unit,
    onHelp: () -> Unit,
    onCapturePhoto: () -> Unit,
) {
    // This is held with remember rather than rememberSaveable, so an open dialog is lost if the
    // screen is recreated.
    var confirmSignOut by remember { mutableStateOf(false) }
    // Logout navigation follows the view model's signedOut flag, not the button tap. It is keyed
    // so it fires when the flag turns true.
    LaunchedEffect(uiState.signedOut) { if (uiState.signedOut) onLogout() }
    Scaffold(topBar = { VmsTopBar(title = stringResource(R.string.profile_title), onBack = onBack) }) { padding ->
        Column(Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState())) {
            ProfileScreenContent(uiState, onChangePhoto = onCapturePhoto)
            HorizontalDivider()
            ProfileEntry(R.string.profile_edit_profile, R.string.profile_edit_profile_subtitle, onEditProfile)
            ProfileEntry(R.string.profile_change_password, null, onChangePassword)
            // These two rows are composed only for operational admins. The leave row below has its
            // own, separate flag, so a user may see either group, both or neither.
            if (uiState.isOperationalAdmin) {
                ProfileEntry(R.string.profile_duty_roster, R.string.profile_duty_roster_subtitle, onDutyRoster)
                ProfileEntry(R.string.profile_leave_approvals, R.string.profile_leave_approvals_subtitle, onLeaveApprovals)
            }
            if (uiState.canApplyForLeave) {
                ProfileEntry(R.string.profile_my_leave, R.string.profile_my_leave_subtitle, onLeave)
            }
            ProfileEntry(R.string.profile_help, R.string.profile_help_subtitle, onHelp)
            // This button only opens the dialog. It is disabled while isSigningOut, so a sign-out
            // already under way cannot be started again from here.
            OutlinedButton(
                onClick = { confirmSignOut = true },
                enabled = !uiState.isSigningOut,
                modifier = Modifier.fillMaxWidth().padding(16.dp),
            ) { Text(stringResource(R.string.action_sign_out)) }
        }
    }
    if (confirmSignOut) {
        AlertDialog(
            onDismissRequest = { confirmSignOut = false },
            title = { Text(stringResource(R.string.profile_sign_out_confirm_title)) },
            text = { Text(stringResource(R.string.profile_sign_out_confirm_body)) },
            confirmButton = {
                TextButton(onClick = { confirmSignOut = false; viewModel.signOut() }) { Text(stringResource(R.string.action_sign_out)) }
            },
            dismissButton = { TextButton(onClick = { confirmSignOut = false }) { Text(stringResource(R.string.action_cancel)) } },
        )
    }
}

@Composable
fun ChangePhotoLabel(uiState: ProfileUiState) {
    // The label depends only on whether photoUrl is null. Any non-null value gives "Change photo".
    Text(if (uiState.photoUrl == null) "Add photo" else "Change photo")
}

@Composable
private fun ProfileEntry(title: Int, subtitle: Int?, onClick: () -> Unit) {
    // A null subtitle makes supportingContent null, which gives a one-line item. Otherwise the id
    // is wrapped in a composable lambda and resolved when drawn.
    ListItem(
        headlineContent = { Text(stringResource(title)) },
        supportingContent = subtitle?.let { { Text(stringResource(it)) } },
        modifier = Modifier.clickable(onClick = onClick),
    )
}
