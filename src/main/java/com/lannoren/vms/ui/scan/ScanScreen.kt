/*
 * Runs the gate scanner flow as states held in ScanViewModel. state.state picks what is drawn, and
 * each button hands the state's payload back to the view model. The two photo states replace the
 * whole screen with CameraCaptureScreen through an early return. All other states share one
 * scrolling column under a top bar. Codes arrive from the barcode scanner activity through
 * ScanContract, or from the manual text field. exitScanner is a flag that the screen reports to
 * the view model before leaving through onDone.
 */
package com.lannoren.vms.ui.scan

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.journeyapps.barcodescanner.ScanContract
import com.journeyapps.barcodescanner.ScanOptions
import com.lannoren.vms.R
import com.lannoren.vms.data.api.dto.ScannerVisitorDto
import com.lannoren.vms.ui.camera.CameraCaptureScreen
import com.lannoren.vms.ui.components.VmsTopBar

@Composable
fun ScanScreen(state: ScanUiState, viewModel: ScanViewModel, onDone: () -> Unit) {
    // A cancelled scan gives null contents, so onQrScanned is called only when a code was read.
    val scanner = rememberLauncherForActivityResult(ScanContract()) { result -> result.contents?.let(viewModel::onQrScanned) }
    // Keyed on exitScanner. When it is true, onExitHandled is called first and onDone second.
    LaunchedEffect(state.exitScanner) {
        if (state.exitScanner) {
            viewModel.onExitHandled()
            onDone()
        }
    }
    // While a photo state is active, the early return keeps the Scaffold and everything below it
    // from being composed. For a fresh capture, the payload is passed to onGatePhotoCaptured with
    // the captured value, and backing out resets to scanning. For a retake, backing out calls
    // cancelRetakePhoto instead.
    when (val s = state.state) {
        is ScanState.AwaitingPhotoCapture -> return CameraCaptureScreen(
            title = "Visitor photo",
            onCaptured = { viewModel.onGatePhotoCaptured(s.payload, it) },
            onBack = viewModel::resetToScanning,
        )
        is ScanState.RetakingPhoto -> return CameraCaptureScreen(
            title = "Retake photo",
            onCaptured = viewModel::onRetakePhotoCaptured,
            onBack = viewModel::cancelRetakePhoto,
        )
        else -> Unit
    }
    // Back here calls onDone directly, without going through the view model.
    Scaffold(topBar = { VmsTopBar(title = "Scan & Verify", onBack = onDone) }) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // message is drawn above the content of every state, including Processing.
            state.message?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            when (val s = state.state) {
                ScanState.Scanning -> {
                    // Restricts the scanner to QR codes and sets the prompt shown in the scanner
                    // view.
                    Button(
                        onClick = { scanner.launch(ScanOptions().setDesiredBarcodeFormats(ScanOptions.QR_CODE).setPrompt("Scan the pass QR code")) },
                        modifier = Modifier.fillMaxWidth(),
                    ) { Text("Scan QR code") }
                    // showManualEntry switches between the code field with its two actions and a
                    // single button that opens it.
                    if (state.showManualEntry) {
                        OutlinedTextField(
                            value = state.manualCode,
                            onValueChange = viewModel::onManualCodeChange,
                            label = { Text("Visitor or pass code") },
                            singleLine = true,
                            modifier = Modifier.fillMaxWidth(),
                        )
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            // Look up is enabled only for non-blank text, so this button never
                            // sends a whitespace-only code.
                            Button(onClick = viewModel::submitManualCode, enabled = state.manualCode.isNotBlank()) { Text("Look up") }
                            TextButton(onClick = { viewModel.toggleManualEntry(false) }) { Text(stringResource(R.string.action_cancel)) }
                        }
                    } else {
                        OutlinedButton(onClick = { viewModel.toggleManualEntry(true) }, modifier = Modifier.fillMaxWidth()) {
                            Text("Enter code manually")
                        }
                    }
                }
                // Processing shows only a spinner and offers no action.
                ScanState.Processing -> CircularProgressIndicator()
                is ScanState.AwaitingConfirmEntry -> {
                    VisitorCard(s.visitor, viewModel)
                    Text("Allow this visitor in?")
                    // Both buttons call confirmEntry with the same payload; they differ only in
                    // the allow flag.
                    Choice("Allow entry", { viewModel.confirmEntry(s.payload, true) }, "Deny entry") { viewModel.confirmEntry(s.payload, false) }
                }
                is ScanState.AwaitingDuplicateConfirm -> {
                    Text(s.message)
                    // The visitor is optional here. Without one, only the message and the two
                    // choices are shown.
                    s.visitor?.let { VisitorCard(it, viewModel) }
                    Choice("Confirm", { viewModel.confirmDuplicate(s.payload) }, stringResource(R.string.action_cancel), viewModel::cancelDuplicate)
                }
                is ScanState.AwaitingCheckoutConfirm -> {
                    Text(s.message)
                    s.holder?.let { Person(it.photoUrl, it.name, listOf(it.passLabel, it.subtitle)) }
                    Choice("Confirm checkout", { viewModel.confirmCheckout(s.payload) }, stringResource(R.string.action_cancel), viewModel::cancelCheckout)
                }
                is ScanState.ActionResult -> {
                    Text(
                        s.message,
                        color = if (s.ok) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.titleMedium,
                    )
                    // A visitor card is shown in preference to a pass holder. With neither, only
                    // the message and Scan next remain.
                    s.visitor?.let { VisitorCard(it, viewModel) }
                        ?: s.holder?.let { Person(it.photoUrl, it.name, listOf(it.passLabel, it.subtitle)) }
                    Button(onClick = viewModel::resetToScanning, modifier = Modifier.fillMaxWidth()) { Text("Scan next") }
                }
                else -> Unit
            }
        }
    }
}

@Composable
private fun VisitorCard(visitor: ScannerVisitorDto, viewModel: ScanViewModel) {
    // Null details, such as a missing host or purpose, are kept in the list and dropped later by
    // Person. additionalPersons shows only when non-empty; for example, ["A", "B"] gives "With: A,
    // B".
    Person(
        visitor.photoUrl,
        visitor.fullName,
        listOf(
            visitor.visitorCode,
            visitor.host?.let { "Host: $it" },
            visitor.department,
            visitor.purpose?.let { "${stringResource(R.string.label_purpose)}: $it" },
            visitor.additionalPersons?.takeIf { it.isNotEmpty() }?.let { "With: ${it.joinToString()}" },
        ),
    )
    // Every visitor card includes this retake button, including the cards on the result and
    // duplicate screens.
    TextButton(onClick = viewModel::startRetakePhoto) { Text("Retake photo") }
}

@Composable
private fun Person(photoUrl: String?, name: String, details: List<String?>) {
    // When photoUrl is null, a generic person icon of the same size stands in, with no content
    // description.
    if (photoUrl != null) {
        AsyncImage(model = photoUrl, contentDescription = name, modifier = Modifier.size(120.dp))
    } else {
        Icon(Icons.Default.Person, contentDescription = null, modifier = Modifier.size(120.dp))
    }
    Text(name, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.SemiBold)
    // filterNotNull drops absent details, so each detail that is present gets its own line in list
    // order.
    details.filterNotNull().forEach { Text(it, color = MaterialTheme.colorScheme.onSurfaceVariant) }
}

@Composable
private fun Choice(yes: String, onYes: () -> Unit, no: String, onNo: () -> Unit) {
    // The confirming action is a filled button and the other is outlined, placed side by side.
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        Button(onClick = onYes) { Text(yes) }
        OutlinedButton(onClick = onNo) { Text(no) }
    }
}
