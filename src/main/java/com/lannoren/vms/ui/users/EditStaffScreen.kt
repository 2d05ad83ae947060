package com.lannoren.vms.ui.users

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import com.lannoren.vms.ui.components.VmsTopBar

@Composable
fun EditStaffScreen(state: EditStaffUiState, viewModel: EditStaffViewModel, onBack: () -> Unit) {
    Scaffold(topBar = { VmsTopBar(title = "Edit staff", onBack = onBack) }) { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            val busy = state.isLoading || state.isSaving || state.isResettingPassword
            if (busy) LinearProgressIndicator(Modifier.fillMaxWidth())
            if (state.notFound) {
                Text("This staff member was not found.")
                return@Column
            }
            StaffField("Name", state.name, viewModel::onNameChange)
            StaffField("Email", state.email, viewModel::onEmailChange)
            StaffField("Phone", state.phone, viewModel::onPhoneChange)
            StaffField("Designation", state.designation, viewModel::onDesignationChange)
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("Active", Modifier.weight(1f))
                Switch(checked = state.isActive, onCheckedChange = { viewModel.toggleActive() }, enabled = !busy)
            }
            state.saveError?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            if (state.saved) Text("Saved.", color = MaterialTheme.colorScheme.primary)
            Button(onClick = viewModel::save, enabled = !busy, modifier = Modifier.fillMaxWidth()) { Text("Save") }
            HorizontalDivider()
            StaffField("New password", state.newPassword, viewModel::onNewPasswordChange, secret = true)
            StaffField("Confirm password", state.confirmPassword, viewModel::onConfirmPasswordChange, secret = true)
            state.resetPasswordError?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            if (state.resetPasswordSucceeded) Text("The password was reset.", color = MaterialTheme.colorScheme.primary)
            OutlinedButton(onClick = viewModel::resetPassword, enabled = !busy, modifier = Modifier.fillMaxWidth()) {
                Text("Reset password")
            }
        }
    }
}

@Composable
private fun StaffField(label: String, value: String, onChange: (String) -> Unit, secret: Boolean = false) {
    OutlinedTextField(
        value, onChange, Modifier.fillMaxWidth(), label = { Text(label) }, singleLine = true,
        visualTransformation = if (secret) PasswordVisualTransformation() else VisualTransformation.None,
    )
}
