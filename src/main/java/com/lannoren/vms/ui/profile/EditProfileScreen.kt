/*
 * Draws the edit-profile form from EditProfileUiState and sends every field edit and the Save tap
 * to EditProfileViewModel. The current-password field appears only while the state's emailChanged
 * is true. When the view model sets saved, a LaunchedEffect calls onSaved. A single progress bar
 * stands for both loading and saving.
 */
package com.lannoren.vms.ui.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.lannoren.vms.R
import com.lannoren.vms.ui.components.VmsTopBar

@Composable
fun EditProfileScreen(
    state: EditProfileUiState,
    viewModel: EditProfileViewModel,
    onBack: () -> Unit,
    onSaved: () -> Unit,
) {
    // The effect is keyed on saved, so onSaved runs when the flag turns true and not on every
    // recomposition.
    LaunchedEffect(state.saved) { if (state.saved) onSaved() }
    Scaffold(topBar = { VmsTopBar(title = stringResource(R.string.profile_edit_profile), onBack = onBack) }) { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // One bar covers both flags. The fields stay editable meanwhile; only the Save button
            // is disabled.
            if (state.isLoading || state.isSaving) LinearProgressIndicator(Modifier.fillMaxWidth())
            // A load error does not hide the form. The fields below still show whatever the state
            // holds, which is empty strings by default.
            state.loadError?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            OutlinedTextField(state.name, viewModel::onNameChange, Modifier.fillMaxWidth(), label = { Text("Name") }, singleLine = true)
            OutlinedTextField(
                state.phone, viewModel::onPhoneChange, Modifier.fillMaxWidth(), label = { Text(stringResource(R.string.label_mobile)) },
                singleLine = true, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
            )
            OutlinedTextField(
                state.email, viewModel::onEmailChange, Modifier.fillMaxWidth(), label = { Text("Email") },
                singleLine = true, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
            )
            // emailChanged trims the email before comparing it with originalEmail. Adding only
            // leading or trailing spaces therefore does not bring up the password field.
            if (state.emailChanged) {
                OutlinedTextField(
                    state.currentPassword, viewModel::onCurrentPasswordChange, Modifier.fillMaxWidth(), label = { Text("Current password") },
                    singleLine = true, visualTransformation = PasswordVisualTransformation(),
                )
            }
            state.formError?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            // isLoading starts true in the state, so blocking on it keeps Save from being tapped
            // while the fields still hold their empty defaults.
            Button(onClick = viewModel::submit, enabled = !state.isLoading && !state.isSaving, modifier = Modifier.fillMaxWidth()) {
                Text("Save")
            }
        }
    }
}
