/*
 * Drives the walk-in visitor form as four steps chosen by state.currentStep. All values are held
 * in RegisterVisitorUiState, and every edit is sent to RegisterVisitorViewModel. Taking a photo
 * swaps the whole screen for CameraCaptureScreen: photoTarget records which slot the shot is for,
 * and the capture callback sends the data URI to the matching view model method before clearing
 * the target. The completed and forbidden states replace the form with a message. Otherwise the
 * bottom row moves between steps, or submits from the review step.
 */
package com.lannoren.vms.ui.register

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.lannoren.vms.R
import com.lannoren.vms.ui.camera.CameraCaptureScreen
import com.lannoren.vms.ui.components.VmsTopBar

/** The walk-in registration form, one step at a time; photos are taken in place through [CameraCaptureScreen]. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun RegisterVisitorScreen(
    state: RegisterVisitorUiState,
    viewModel: RegisterVisitorViewModel,
    onDashboardClick: () -> Unit,
    onProfileClick: () -> Unit,
    onMenuClick: () -> Unit,
) {
    // rememberSaveable keeps the pending target across recreation, so after a rotation during
    // capture the camera comes back for the same slot. Null means the form is shown.
    var photoTarget by rememberSaveable { mutableStateOf<PhotoTarget?>(null) }
    // While a target is set, the early return below means nothing past this block is composed,
    // including the Scaffold and every step's fields.
    photoTarget?.let { target ->
        CameraCaptureScreen(
            title = when (target) {
                PhotoTarget.VISITOR -> "Visitor's photo"
                PhotoTarget.VEHICLE -> "Vehicle photo"
                PhotoTarget.MATERIAL -> "Material photo"
            },
            onCaptured = { dataUri ->
                when (target) {
                    PhotoTarget.VISITOR -> viewModel.onVisitorPhotoCaptured(dataUri)
                    PhotoTarget.VEHICLE -> viewModel.onVehiclePhotoCaptured(dataUri)
                    PhotoTarget.MATERIAL -> viewModel.addMaterialPhoto(dataUri)
                }
                photoTarget = null
            },
            onBack = { photoTarget = null },
        )
        return
    }
    Scaffold(topBar = { VmsTopBar("Register Visitor", onMenuClick = onMenuClick, onAccountClick = onProfileClick) }) { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).imePadding().padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // completed is checked before forbidden. return@Column leaves only this Column lambda,
            // so the chips, step content and buttons are all skipped.
            if (state.completed) {
                Text(state.successMessage ?: "Visitor registered.", style = MaterialTheme.typography.titleMedium)
                Button(onClick = onDashboardClick) { Text("Back to dashboard") }
                return@Column
            }
            // A forbidden user sees only this line, with no step chips, fields or navigation
            // buttons.
            if (state.forbidden) {
                Text("You are not permitted to register visitors.", color = MaterialTheme.colorScheme.error)
                return@Column
            }
            // One chip per RegisterVisitorStep entry, in enum order. Each tap goes straight to
            // goToStep with that step.
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                RegisterVisitorStep.entries.forEach { step ->
                    FilterChip(selected = state.currentStep == step, onClick = { viewModel.goToStep(step) }, label = { Text(step.label) })
                }
            }
            when (state.currentStep) {
                RegisterVisitorStep.DETAILS -> {
                    Field("Full name", state.fullName, viewModel::onFullNameChange)
                    Field(stringResource(R.string.label_mobile), state.mobile, viewModel::onMobileChange, KeyboardType.Phone)
                    Field("Taluka", state.taluka, viewModel::onTalukaChange)
                    Field("Identity proof (optional)", state.identityProof, viewModel::onIdentityProofChange)
                    // The lambda only sets photoTarget. The photo reaches state later, through
                    // onVisitorPhotoCaptured, when the camera returns.
                    PhotoSlot("visitor's photo", state.visitorPhotoDataUri) { photoTarget = PhotoTarget.VISITOR }
                }
                RegisterVisitorStep.VISIT_INFO -> {
                    Text(stringResource(R.string.label_purpose), style = MaterialTheme.typography.labelLarge)
                    // The progress bar, the error and the chips can all show at once. The chips
                    // list whatever purposes the state holds at that moment.
                    if (state.isLoadingPurposes) LinearProgressIndicator(Modifier.fillMaxWidth())
                    state.purposesError?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // A chip shows as selected when its id equals selectedVisitPurposeId.
                        // Tapping it passes only the id to the view model.
                        state.purposes.forEach { p ->
                            FilterChip(selected = state.selectedVisitPurposeId == p.id, onClick = { viewModel.onVisitPurposeSelected(p.id) }, label = { Text(p.name) })
                        }
                    }
                    Field("Whom to meet", state.hostQuery, viewModel::onHostQueryChange)
                    if (state.isSearchingHosts) LinearProgressIndicator(Modifier.fillMaxWidth())
                    // Each search result is a clickable row that hands the whole host object to
                    // onHostSelected.
                    state.hostResults.forEach { host ->
                        ListItem(
                            headlineContent = { Text(host.name) },
                            supportingContent = { Text(listOfNotNull(host.designation, host.department).joinToString(" · ")) },
                            modifier = Modifier.clickable { viewModel.onHostSelected(host) },
                        )
                    }
                    // ", department" is added only when department is non-null. For example, name
                    // "A" with department "Stores" reads "Host: A, Stores".
                    state.selectedHost?.let { Text("Host: ${it.name}" + (it.department?.let { d -> ", $d" } ?: ""), style = MaterialTheme.typography.bodyMedium) }
                }
                RegisterVisitorStep.EXTRAS -> {
                    // companion lives inside this branch, so its text survives only while EXTRAS
                    // is composed. It is dropped on a step change or while the camera is shown.
                    var companion by rememberSaveable { mutableStateOf("") }
                    Text("Accompanying persons", style = MaterialTheme.typography.labelLarge)
                    // Removal is by index, so each row passes its position in the current list
                    // rather than the name.
                    state.additionalPersons.forEachIndexed { i, name -> Removable(name) { viewModel.removeAdditionalPerson(i) } }
                    // The input row is hidden once the state reports the limit reached. The names
                    // already added stay removable.
                    if (!state.maxAdditionalPersonsReached) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            OutlinedTextField(companion, { companion = it }, Modifier.weight(1f), label = { Text("Companion's name") }, singleLine = true)
                            // The box is cleared after every Add tap, whatever addAdditionalPerson
                            // does with the text.
                            TextButton(onClick = { viewModel.addAdditionalPerson(companion); companion = "" }) { Text("Add") }
                        }
                    }
                    Field("Material carried (optional)", state.materialDescription, viewModel::onMaterialDescriptionChange)
                    // Labels count from 1, while removeMaterialPhoto takes the 0-based index. The
                    // first row reads "Material photo 1" and removes index 0.
                    state.materialPhotos.forEachIndexed { i, uri -> Removable("Material photo ${i + 1}", uri) { viewModel.removeMaterialPhoto(i) } }
                    if (!state.maxMaterialPhotosReached) {
                        OutlinedButton(onClick = { photoTarget = PhotoTarget.MATERIAL }) { Text("Add material photo") }
                    }
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(stringResource(R.string.label_vehicle), Modifier.weight(1f))
                        // toggleHasVehicle receives the switch's new checked value.
                        Switch(checked = state.hasVehicle, onCheckedChange = viewModel::toggleHasVehicle)
                    }
                    // The vehicle number and photo show only while hasVehicle is true. The review
                    // step also leaves the vehicle out when it is false.
                    if (state.hasVehicle) {
                        Field("Vehicle number", state.vehicleRegistrationNumber, viewModel::onVehicleRegistrationChange)
                        PhotoSlot("vehicle photo", state.vehiclePhotoDataUri) { photoTarget = PhotoTarget.VEHICLE }
                    }
                }
                RegisterVisitorStep.REVIEW -> {
                    // This image is drawn even when no visitor photo was taken; the model passed
                    // is then null.
                    AsyncImage(state.visitorPhotoDataUri, "Visitor's photo", Modifier.size(96.dp))
                    // A label-value pair is built for every field, and blank values are filtered
                    // out, so unset optional entries leave no line. The purpose name is looked up
                    // by id in the loaded purposes. Example: description "tools" with 2 material
                    // photos reads "Material: tools (2 photos)".
                    listOf(
                        "Name" to state.fullName,
                        "Mobile" to state.mobile,
                        "Taluka" to state.taluka,
                        "Identity proof" to state.identityProof,
                        "Purpose" to state.purposes.firstOrNull { it.id == state.selectedVisitPurposeId }?.name.orEmpty(),
                        "Host" to state.selectedHost?.name.orEmpty(),
                        "Accompanying" to state.additionalPersons.joinToString(),
                        "Material" to state.materialDescription + if (state.materialPhotos.isEmpty()) "" else " (${state.materialPhotos.size} photos)",
                        "Vehicle" to if (state.hasVehicle) state.vehicleRegistrationNumber else "",
                    ).filter { it.second.isNotBlank() }.forEach { (label, value) -> Text("$label: $value") }
                }
            }
            // state.error is drawn below whichever step is active, above the navigation buttons.
            state.error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The first step has no Back button. previousStep decides where Back leads from
                // the other steps.
                if (state.currentStep != RegisterVisitorStep.DETAILS) OutlinedButton(onClick = viewModel::previousStep) { Text("Back") }
                // The review step swaps Next for submit, which is disabled while isSubmitting.
                // Next on the earlier steps has no enabled check here.
                if (state.currentStep == RegisterVisitorStep.REVIEW) {
                    Button(onClick = viewModel::submit, enabled = !state.isSubmitting) { Text("Register visitor") }
                } else {
                    Button(onClick = viewModel::nextStep) { Text(stringResource(R.string.action_next)) }
                }
            }
        }
    }
}

/**
 * A full-width, single-line text field. keyboard sets the soft keyboard type and defaults to Text.
 */
@Composable
private fun Field(label: String, value: String, onChange: (String) -> Unit, keyboard: KeyboardType = KeyboardType.Text) =
    OutlinedTextField(value, onChange, Modifier.fillMaxWidth(), label = { Text(label) }, singleLine = true, keyboardOptions = KeyboardOptions(keyboardType = keyboard))

/**
 * what serves as both the image description and part of the button text. For example, "Take
 * vehicle photo" before capture and "Retake vehicle photo" after.
 */
@Composable
private fun PhotoSlot(what: String, dataUri: String?, onCapture: () -> Unit) {
    if (dataUri != null) AsyncImage(dataUri, what, Modifier.size(120.dp))
    OutlinedButton(onClick = onCapture) { Text(if (dataUri == null) "Take $what" else "Retake $what") }
}

/**
 * photo is optional. Companions pass none and get a text-only row; material photos pass their data
 * URI and get a 48 dp thumbnail.
 */
@Composable
private fun Removable(label: String, photo: String? = null, onRemove: () -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        if (photo != null) AsyncImage(photo, label, Modifier.size(48.dp))
        Text(label, Modifier.weight(1f).padding(start = 8.dp))
        TextButton(onClick = onRemove) { Text("Remove") }
    }
}
