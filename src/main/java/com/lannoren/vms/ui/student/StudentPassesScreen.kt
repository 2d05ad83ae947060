/*
 * Lists the student's gate passes and opens a detail dialog for the selected one. The dialog can
 * show a QR image, and for passes that need the device location it first asks for location
 * permission and reads a fix. It then asks the view model to load the QR with that location.
 * Selection, withdrawal and the QR request all go through StudentPassesViewModel, and the list,
 * flags and messages come from StudentPassesUiState.
 */
package com.lannoren.vms.ui.student

import android.Manifest
import android.graphics.BitmapFactory
import android.util.Base64
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.lannoren.vms.R
import com.lannoren.vms.data.api.dto.StudentGatePassDto
import com.lannoren.vms.ui.grievance.GrievanceBanner
import com.lannoren.vms.ui.scan.ScanFixResult
import com.lannoren.vms.ui.scan.ScanLocation
import com.lannoren.vms.util.formatIsoDateTime
import kotlinx.coroutines.launch

@Composable
fun StudentPassesScreen(
    state: StudentPassesUiState,
    viewModel: StudentPassesViewModel,
    onNewPass: () -> Unit,
    onEmergencyInfo: () -> Unit,
    onProfile: () -> Unit,
    onMenu: () -> Unit,
) {
    // The new-pass label is null when canRequestPass is false.
    StudentListScaffold(stringResource(R.string.gatepass_my_title), onMenu, onProfile, stringResource(R.string.gatepass_new_title).takeIf { state.canRequestPass }, onNewPass) {
        item {
            if (!state.canRequestPass) EmergencyInfoNotice("a gate pass", onEmergencyInfo)
            state.message?.let { GrievanceBanner(it, false) }
            state.errorMessage?.let { GrievanceBanner(it, true) }
            if (state.isLoading && state.passes.isEmpty()) CircularProgressIndicator()
            if (!state.isLoading && state.passes.isEmpty()) Text(stringResource(R.string.gatepass_empty))
        }
        items(state.passes, key = { it.id }) { pass ->
            StudentRequestCard(pass.passCategoryLabel, pass.status, pass.statusLabel, { viewModel.select(pass) }) {
                Text("${pass.reasonTypeLabel} · ${pass.passCode}", style = MaterialTheme.typography.bodySmall)
                pass.pendingStageLabel?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
                // The punctuality chip is drawn only when punctuality() returns a value for this
                // pass.
                pass.punctuality()?.let { PunctualityChip(it) }
                GateMovementRow(pass)
            }
        }
    }
    // The dialog exists only while a pass is selected. Closing it selects null, which removes it.
    state.selected?.let { PassDetail(it, state, viewModel) }
}

/**
 * Shows one pass in the request dialog. For an approved pass with no QR yet that requires
 * location, it requests location permission, reads a fix and passes it to the view model so the QR
 * can be loaded.
 */
@Composable
private fun PassDetail(pass: StudentGatePassDto, state: StudentPassesUiState, viewModel: StudentPassesViewModel) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The note is remembered per pass id, so selecting a different pass starts with no message.
    var locationNote by remember(pass.id) { mutableStateOf<String?>(null) }
    val locationAsk = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { grants ->
        if (grants.values.none { it }) {
            locationNote = "Allow location access to show this pass's QR code."
        } else scope.launch {
            // "Finding your location…" shows while the read runs and is then replaced by the
            // outcome. Success clears the note and asks for the QR, while a location-off result or
            // any other failure leaves a message.
            locationNote = "Finding your location…"
            locationNote = when (val fix = ScanLocation.read(context)) {
                is ScanFixResult.Success -> { viewModel.loadQrWithLocation(fix.fix); null }
                ScanFixResult.LocationOff -> "Turn on location to show this pass's QR code."
                else -> "Your location could not be found. Try again outdoors."
            }
        }
    }
    // The effect re-runs when the pass id or status changes. It asks for permission only for an
    // approved pass that has no QR yet and requires location, so once a QR is present it does not
    // ask again.
    LaunchedEffect(pass.id, pass.status) {
        if (pass.status == "approved" && pass.qrBase64 == null && pass.locationRequired) {
            locationAsk.launch(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION))
        }
    }
    StudentRequestDialog(
        title = pass.passCategoryLabel,
        withdrawable = pass.isWithdrawable,
        isWithdrawing = state.isWithdrawing,
        onWithdraw = { viewModel.withdraw(pass, it) },
        onDismiss = { viewModel.select(null) },
    ) {
        StudentStatusBadge(pass.status, pass.statusLabel)
        // The QR string is Base64-decoded and then turned into a bitmap. If the string is absent
        // or the bytes do not form an image, the chain yields null and no image is drawn.
        pass.qrBase64?.let { Base64.decode(it, Base64.DEFAULT) }?.let { BitmapFactory.decodeByteArray(it, 0, it.size) }?.let {
            Image(it.asImageBitmap(), stringResource(R.string.gatepass_qr_content_description), Modifier.size(220.dp).padding(vertical = 8.dp))
        }
        locationNote?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        StudentDetailRow(stringResource(R.string.gatepass_pass_code_label), pass.passCode)
        // A null reasonDetail becomes an empty string, so the row then ends with the dash and
        // nothing after it.
        StudentDetailRow(stringResource(R.string.gatepass_reason_label), "${pass.reasonTypeLabel} — ${pass.reasonDetail.orEmpty()}")
        StudentDetailRow(stringResource(R.string.gatepass_destination_label), pass.destination)
        StudentDetailRow(stringResource(R.string.gatepass_expected_departure_label), pass.expectedDeparture.formatIsoDateTime())
        StudentDetailRow(stringResource(R.string.gatepass_expected_return_label), pass.expectedReturn.formatIsoDateTime())
        StudentDetailRow("Waiting for", pass.pendingStageLabel)
        StudentDetailRow(stringResource(R.string.gatepass_detail_approver), pass.approver?.name)
        StudentDetailRow(stringResource(R.string.label_approval_reason), pass.approvalReason)
        StudentDetailRow(stringResource(R.string.label_rejection_reason), pass.rejectionReason)
        StudentDetailRow("Withdrawal reason", pass.withdrawalReason)
        GateMovementRow(pass)
    }
}
