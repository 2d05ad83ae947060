/*
 * Shows the student profile: the photo header and the institute's details, then rows for emergency
 * info, changing the password and signing out. Sign-out goes through a confirmation dialog held in
 * local state, and only its confirm button calls the view model. StudentProfileDetails adapts
 * StudentProfileUiState into the shared ProfileUiState for the header and lists the remaining
 * fields as label and value rows. The confirm step reuses the same block.
 */
package com.lannoren.vms.ui.student

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ListItem
import androidx.compose.foundation.clickable
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.lannoren.vms.R
import com.lannoren.vms.ui.components.VmsTopBar
import com.lannoren.vms.ui.profile.ProfileScreenContent
import com.lannoren.vms.ui.profile.ProfileUiState

@Composable
fun StudentProfileScreen(
    uiState: StudentProfileUiState,
    viewModel: StudentProfileViewModel,
    onEditPhoto: () -> Unit,
    onEditEmergency: () -> Unit,
    onChangePassword: () -> Unit,
    onLogout: () -> Unit,
    menuClick: () -> Unit,
) {
    // The dialog's visibility is local to this screen and is not kept in the view model state.
    var confirmSignOut by remember { mutableStateOf(false) }
    Scaffold(topBar = { VmsTopBar(stringResource(R.string.profile_title), onMenuClick = menuClick) }) { padding ->
        Column(Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState())) {
            StudentProfileDetails(uiState, onEditPhoto)
            ListItem(
                headlineContent = { Text("Emergency info") },
                supportingContent = { Text(if (uiState.emergencyInfoComplete) "Blood group, emergency contact and residence" else "Not filled in yet") },
                modifier = Modifier.clickable(onClick = onEditEmergency),
            )
            ListItem(headlineContent = { Text(stringResource(R.string.profile_change_password)) }, modifier = Modifier.clickable(onClick = onChangePassword))
            ListItem(headlineContent = { Text(stringResource(R.string.action_sign_out)) }, modifier = Modifier.clickable { confirmSignOut = true })
        }
    }
    if (confirmSignOut) {
        AlertDialog(
            onDismissRequest = { confirmSignOut = false },
            title = { Text(stringResource(R.string.profile_sign_out_confirm_title)) },
            text = { Text(stringResource(R.string.profile_sign_out_confirm_body)) },
            confirmButton = { TextButton(onClick = { confirmSignOut = false; viewModel.signOut(onLogout) }) { Text(stringResource(R.string.action_sign_out)) } },
            dismissButton = { TextButton(onClick = { confirmSignOut = false }) { Text(stringResource(R.string.cancel)) } },
        )
    }
}

/** The photo header and the details the institute holds, shown on the profile and the confirm step. */
@Composable
internal fun ColumnScope.StudentProfileDetails(state: StudentProfileUiState, onChangePhoto: () -> Unit) {
    // Until the student loads, s is null. The name and program become empty strings, and the other
    // header fields stay null.
    val s = state.student
    ProfileScreenContent(
        ProfileUiState(
            userName = s?.fullName.orEmpty(), roleLabel = s?.program.orEmpty(), employeeCode = s?.prnNo, photoUrl = s?.photoUrl,
            isUploadingPhoto = state.isUploadingPhoto, photoMessage = state.message, photoError = state.error,
        ),
        onChangePhoto,
    )
    // Residence shows the matching label from residenceTypes, or the raw value when none matches.
    // Emergency contact is built only when a name exists. For example, name N, relationship R and
    // phone P give "N (R) P", while a missing relationship gives "N () P".
    listOf(
        "Institute" to s?.institute?.name, "Department" to s?.department?.name, "Email" to s?.email, "Phone" to s?.phone,
        "Blood group" to s?.bloodGroup, "Residence" to s?.residenceType?.let { r -> state.residenceTypes.firstOrNull { it.value == r }?.label ?: r },
        "Hostel" to s?.hostelName,
        "Emergency contact" to s?.emergencyContactName?.let { "$it (${s.emergencyContactRelationship.orEmpty()}) ${s.emergencyContactPhone.orEmpty()}" },
    ).forEach { (label, value) -> Column(Modifier.padding(horizontal = 16.dp)) { StudentDetailRow(label, value) } }
}
