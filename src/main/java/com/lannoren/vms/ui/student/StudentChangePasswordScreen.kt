/*
 * Shows the change-password form on top of the shared StudentProfileUiState and
 * StudentProfileViewModel. The three fields and the error message come from the state, edits and
 * the update tap go to the view model, and onSaved runs once the state reports that the change
 * succeeded.
 */
package com.lannoren.vms.ui.student

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.lannoren.vms.R
import com.lannoren.vms.ui.components.VmsTopBar
import com.lannoren.vms.ui.profile.PasswordFields

@Composable
fun StudentChangePasswordScreen(
    state: StudentProfileUiState,
    viewModel: StudentProfileViewModel,
    onBack: () -> Unit,
    onSaved: () -> Unit,
) {
    // The effect is keyed on passwordChanged, so onSaved runs when the flag turns true, and also
    // runs straight away if the screen opens while the flag is already true.
    LaunchedEffect(state.passwordChanged) { if (state.passwordChanged) onSaved() }
    Scaffold(topBar = { VmsTopBar(stringResource(R.string.profile_change_password), onBack = onBack) }) { padding ->
        Column(Modifier.fillMaxSize().padding(padding).padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // The three value and callback pairs are passed by position, in the order current,
            // new, confirm.
            PasswordFields(
                state.currentPassword, viewModel::onCurrentPasswordChange, state.newPassword, viewModel::onNewPasswordChange,
                state.confirmPassword, viewModel::onConfirmPasswordChange,
            )
            state.error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            // The button is disabled while isChangingPassword is set, which blocks a second
            // request during the first.
            Button(onClick = viewModel::changePassword, enabled = !state.isChangingPassword, modifier = Modifier.fillMaxWidth()) {
                Text("Update password")
            }
        }
    }
}
