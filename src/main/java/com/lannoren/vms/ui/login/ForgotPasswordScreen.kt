package com.lannoren.vms.ui.login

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
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.lannoren.vms.ui.components.VmsTopBar

@Composable
fun ForgotPasswordScreen(
    state: ForgotPasswordUiState,
    viewModel: ForgotPasswordViewModel,
    onBack: () -> Unit,
) {
    Scaffold(topBar = { VmsTopBar(title = "Forgot password", onBack = onBack) }) { padding ->
        Column(
            modifier = Modifier.padding(padding).padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            Text(if (state.isStudent) "Student account" else "Staff account", style = MaterialTheme.typography.titleMedium)
            OutlinedTextField(
                value = state.identifier,
                onValueChange = viewModel::onIdentifierChange,
                label = { Text(state.identifierLabel) },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
            state.errorMessage?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            state.sentMessage?.let { Text(it, color = MaterialTheme.colorScheme.primary) }
            Button(onClick = viewModel::submit, enabled = !state.isLoading, modifier = Modifier.fillMaxWidth()) {
                Text("Send reset link")
            }
        }
    }
}
