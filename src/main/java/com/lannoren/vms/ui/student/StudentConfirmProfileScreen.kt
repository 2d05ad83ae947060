/*
 * Shows the profile-confirmation step, which reuses the profile details block with a photo action
 * and a confirm button. It reads the shared StudentProfileUiState and calls
 * StudentProfileViewModel.confirmProfile. Once the state reports that the profile is confirmed, it
 * hands control on through onConfirm.
 */
package com.lannoren.vms.ui.student

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.lannoren.vms.ui.components.VmsTopBar

@Composable
fun StudentConfirmProfileScreen(
    state: StudentProfileUiState,
    viewModel: StudentProfileViewModel,
    onPhotoCapture: () -> Unit,
    onConfirm: () -> Unit,
) {
    // This effect is keyed on isProfileConfirmed, so onConfirm runs when the flag becomes true,
    // including on entry if the flag is already true.
    LaunchedEffect(state.isProfileConfirmed) { if (state.isProfileConfirmed) onConfirm() }
    Scaffold(topBar = { VmsTopBar("Confirm your profile") }) { padding ->
        Column(Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState())) {
            Text(
                "Check the details your institute holds. You can take a new photo before you continue.",
                Modifier.padding(16.dp),
                style = MaterialTheme.typography.bodyMedium,
            )
            StudentProfileDetails(state, onPhotoCapture)
            // The button needs a loaded student and no confirm or photo upload in progress. For
            // example, while a new photo is still uploading, the button stays disabled.
            Button(
                onClick = viewModel::confirmProfile,
                enabled = state.student != null && !state.isConfirmingProfile && !state.isUploadingPhoto,
                modifier = Modifier.fillMaxWidth().padding(16.dp),
            ) { Text(if (state.isConfirmingProfile) "Confirming…" else "Confirm and continue") }
        }
    }
}
