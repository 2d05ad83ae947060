/*
 * Collects a student's emergency and residence details: blood group, emergency contact name,
 * relationship and phone, residence type, hostel building and address. Every input reads from the
 * shared StudentProfileUiState and writes through a matching StudentProfileViewModel handler. The
 * save button calls saveEmergencyInfo. Once the state reports that the details are saved, the
 * screen leaves through onDone.
 */
package com.lannoren.vms.ui.student

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.lannoren.vms.ui.components.VmsTopBar

@Composable
fun StudentEmergencyInfoScreen(
    state: StudentProfileUiState,
    viewModel: StudentProfileViewModel,
    onBack: () -> Unit,
    onDone: () -> Unit,
) {
    // The effect is keyed on isEmergencySaved, so onDone runs when the flag becomes true, and at
    // once if the screen is entered while it is already true.
    LaunchedEffect(state.isEmergencySaved) { if (state.isEmergencySaved) onDone() }
    Scaffold(topBar = { VmsTopBar("Emergency info", onBack = onBack) }) { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).imePadding().padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text("Blood group", style = MaterialTheme.typography.labelLarge)
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Blood groups are plain strings that serve as both the chip label and the stored
                // value. A chip is on when its string equals state.bloodGroup.
                state.bloodGroups.forEach { FilterChip(state.bloodGroup == it, { viewModel.onBloodGroupChange(it) }, { Text(it) }) }
            }
            OutlinedTextField(state.emergencyContactName, viewModel::onEmergencyContactNameChange, Modifier.fillMaxWidth(), label = { Text("Emergency contact name") }, singleLine = true)
            OutlinedTextField(state.emergencyContactRelationship, viewModel::onEmergencyRelationshipChange, Modifier.fillMaxWidth(), label = { Text("Relationship") }, singleLine = true)
            // The phone keyboard type makes the soft keyboard offer digits for this field.
            OutlinedTextField(
                state.emergencyContactPhone, viewModel::onEmergencyPhoneChange, Modifier.fillMaxWidth(), label = { Text("Emergency contact number") },
                singleLine = true, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
            )
            Text("Where you stay", style = MaterialTheme.typography.labelLarge)
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Residence types are value and label pairs. A chip is on when its value matches
                // state.residenceType, and a tap stores that value.
                state.residenceTypes.forEach { FilterChip(state.residenceType == it.value, { viewModel.onResidenceTypeChange(it.value) }, { Text(it.label) }) }
            }
            // The hostel chips appear only when isHosteller is set. A hostel is chosen by its id,
            // and the chip shows only its name.
            if (state.isHosteller) {
                Text("Hostel building", style = MaterialTheme.typography.labelLarge)
                FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    state.hostels.forEach { FilterChip(state.hostelId == it.id, { viewModel.onHostelChange(it.id) }, { Text(it.name) }) }
                }
            }
            OutlinedTextField(state.residenceAddress, viewModel::onResidenceAddressChange, Modifier.fillMaxWidth(), label = { Text("Residence address") }, minLines = 2)
            state.error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            // The button is disabled and relabelled "Saving…" while isSavingEmergency is set, so
            // only one save runs at a time.
            Button(onClick = viewModel::saveEmergencyInfo, enabled = !state.isSavingEmergency, modifier = Modifier.fillMaxWidth()) {
                Text(if (state.isSavingEmergency) "Saving…" else "Save")
            }
        }
    }
}
