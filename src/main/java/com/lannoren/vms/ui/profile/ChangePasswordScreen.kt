/*
 * Renders the password-change form from a ChangePasswordUiState and hands every edit and the
 * submit tap to ChangePasswordViewModel, which owns all of the form's state. Success comes back as
 * state.succeeded, which a LaunchedEffect turns into a call to onSuccess. PasswordFields builds
 * the three masked inputs from label, value and callback triples, so every row is laid out the
 * same way.
 */
package com.lannoren.vms.ui.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.lannoren.vms.ui.components.VmsTopBar

/** With [requireCurrentPassword] the account must change its password before going on, so no Back is offered. */
@Composable
fun ChangePasswordScreen(
    state: ChangePasswordUiState,
    actions: ChangePasswordViewModel,
    onBack: () -> Unit,
    onSuccess: () -> Unit,
    requireCurrentPassword: Boolean = false,
) {
    // The effect is keyed on succeeded, so it reruns only when the flag changes. onSuccess fires
    // when the flag turns true, not on every recomposition.
    LaunchedEffect(state.succeeded) { if (state.succeeded) onSuccess() }
    // When requireCurrentPassword is true, takeUnless hands VmsTopBar null instead of onBack.
    Scaffold(topBar = { VmsTopBar(title = "Change password", onBack = onBack.takeUnless { requireCurrentPassword }) }) { padding ->
        Column(Modifier.padding(padding).padding(24.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            if (requireCurrentPassword) Text("Please set a new password to continue.", style = MaterialTheme.typography.titleMedium)
            // Values and handlers are passed by position in current, new, confirm order, which
            // matches the order of the three labels PasswordFields builds.
            PasswordFields(
                state.currentPassword, actions::onCurrentPasswordChange, state.newPassword, actions::onNewPasswordChange,
                state.confirmPassword, actions::onConfirmPasswordChange,
            )
            // The view model clears errorMessage on any field edit, so this text goes away as soon
            // as the user types.
            state.errorMessage?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            // Only isSaving disables the button. A validation error leaves it enabled, so the user
            // can correct the fields and tap again.
            Button(onClick = actions::submit, enabled = !state.isSaving, modifier = Modifier.fillMaxWidth()) { Text("Update password") }
        }
    }
}

/** The current, new and confirm password fields, masked. */
@Composable
internal fun PasswordFields(
    current: String, onCurrentChange: (String) -> Unit,
    new: String, onNewChange: (String) -> Unit,
    confirm: String, onConfirmChange: (String) -> Unit,
) = listOf(
    Triple("Current password", current, onCurrentChange),
    Triple("New password", new, onNewChange),
    Triple("Confirm new password", confirm, onConfirmChange),
).forEach { (label, value, onChange) ->
    OutlinedTextField(
        value = value, onValueChange = onChange, label = { Text(label) }, singleLine = true,
        visualTransformation = PasswordVisualTransformation(), modifier = Modifier.fillMaxWidth(),
    )
}
