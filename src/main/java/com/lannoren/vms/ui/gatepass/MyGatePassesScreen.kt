/*
 * Shows the employee's own gate passes and campus visits as a list, and switches to a detail view
 * when state.selectedItem is set. vm.selectItem sets or clears that item, and a non-null item adds
 * the back arrow and hides the add button. In the detail view, an approved item with no QR code
 * yet that needs location asks for location permission, reads a fix through ScanLocation and hands
 * it to vm.loadQrWithLocation. The QR image is drawn whenever the item carries qrBase64. Pending
 * passes get resend and withdraw actions, and the isResending and isWithdrawing flags from the
 * state disable those buttons.
 */
package com.lannoren.vms.ui.gatepass

import android.Manifest
import android.graphics.BitmapFactory
import android.util.Base64
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.lannoren.vms.R
import com.lannoren.vms.VmsApplication
import com.lannoren.vms.data.api.dto.GatePassCategory
import com.lannoren.vms.ui.components.DetailLine
import com.lannoren.vms.ui.components.ListRow
import com.lannoren.vms.ui.components.VmsTopBar
import com.lannoren.vms.ui.components.WithdrawReasonField
import com.lannoren.vms.ui.scan.ScanFixResult
import com.lannoren.vms.ui.scan.ScanLocation
import com.lannoren.vms.util.formatIsoDateTime
import kotlinx.coroutines.launch

/** The employee's own gate passes and campus visits; an opened one shows its QR code, resend and withdraw. */
@Composable
fun MyGatePassesScreen(
    state: MyGatePassesUiState,
    vm: MyGatePassesViewModel,
    onNavigateToNewGatePass: () -> Unit,
    onNavigateToProfile: () -> Unit,
    onMenuClick: () -> Unit,
) {
    // The selected item decides three things: whether the top bar shows back, whether the add
    // button shows, and which content branch runs.
    val selected = state.selectedItem
    Scaffold(
        topBar = {
            VmsTopBar(
                title = stringResource(R.string.gatepass_my_title),
                onBack = if (selected != null) { { vm.selectItem(null) } } else null,
                onMenuClick = onMenuClick,
                onAccountClick = onNavigateToProfile,
            )
        },
        floatingActionButton = {
            if (selected == null && !state.notPermitted) {
                // The add button appears only in list mode and only for users permitted to use
                // gate passes.
                FloatingActionButton(onClick = onNavigateToNewGatePass) { Icon(Icons.Default.Add, stringResource(R.string.gatepass_new_title)) }
            }
        },
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding).padding(16.dp)) {
            // The error sits above every branch, so it stays visible in both list and detail mode.
            state.errorMessage?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            when {
                // The branches are checked in order. notPermitted wins over everything, and an
                // open item wins over loading, so an open detail stays on screen while the list
                // reloads.
                state.notPermitted -> Text(stringResource(R.string.gatepass_not_permitted))
                selected != null -> PassDetail(selected, state, vm)
                state.isLoading -> CircularProgressIndicator()
                // The empty message appears only after loading finishes with no items.
                state.items.isEmpty() -> Text(stringResource(R.string.gatepass_empty))
                else -> LazyColumn {
                    // Passes and visits share one list, keyed by MyPassItem.key, and each row
                    // opens that item through vm.selectItem.
                    items(state.items, key = { it.key }) { item ->
                        when (item) {
                            is MyPassItem.Pass -> ListRow(item.pass.passCategoryLabel, item.pass.passCode, item.pass.statusLabel) { vm.selectItem(item) }
                            is MyPassItem.Visit -> ListRow(item.visit.routeLabel ?: stringResource(R.string.campus_visit_title), item.visit.visitCode, item.visit.statusLabel) { vm.selectItem(item) }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Renders one pass or visit with its details, its QR code and, for a pending pass, its actions. It
 * may also request location before the QR can be loaded.
 */
@Composable
private fun PassDetail(item: MyPassItem, state: MyGatePassesUiState, vm: MyGatePassesViewModel) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Keying remember on item.key resets the location note and the typed withdraw reason whenever
    // a different item is opened.
    var locationNote by remember(item.key) { mutableStateOf<String?>(null) }
    var withdrawReason by remember(item.key) { mutableStateOf("") }
    // Both item types carry a status, a QR string and a location flag. Pulling them into one
    // triple lets the location and QR logic below treat passes and visits alike.
    val (status, qr, locationRequired) = when (item) {
        is MyPassItem.Pass -> Triple(item.pass.status, item.pass.qrBase64, item.pass.locationRequired)
        is MyPassItem.Visit -> Triple(item.visit.status, item.visit.qrBase64, item.visit.locationRequired)
    }
    // This flag applies to the account rather than the item and is read from the app-wide
    // container. The cast requires the application class to be VmsApplication.
    val mustShareLocation = (context.applicationContext as VmsApplication).container.authRepository.mustShareLocationOnPass
    // The result maps each requested permission to whether it was granted. Granting either fine or
    // coarse location is enough to go on and read a fix.
    val locationAsk = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { grants ->
        if (grants.values.none { it }) {
            locationNote = "Allow location access to show this pass's QR code."
        } else scope.launch {
            // A successful fix starts the QR load and clears the note. Location turned off gets
            // its own message, and every other result falls to the generic message.
            locationNote = when (val fix = ScanLocation.read(context)) {
                is ScanFixResult.Success -> { vm.loadQrWithLocation(fix.fix); null }
                ScanFixResult.LocationOff -> "Turn on location to show this pass's QR code."
                else -> "Your location could not be found. Try again outdoors."
            }
        }
    }
    // Keyed on item.key and status, so the request runs once per opened item and again if its
    // status changes. A QR that is already present, or any status other than "approved", skips the
    // request.
    LaunchedEffect(item.key, status) {
        if (status == "approved" && qr == null && (locationRequired || mustShareLocation)) {
            locationAsk.launch(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION))
        }
    }
    // Details, QR, notes and actions share one scrolling column, so a long detail list does not
    // push the QR off screen for good.
    Column(Modifier.verticalScroll(rememberScrollState())) {
        when (item) {
            is MyPassItem.Pass -> with(item.pass) {
                Text(passCategoryLabel, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.SemiBold)
                Text("$passCode · $statusLabel")
                // A missing reasonDetail leaves nothing after the dash, for example "Personal — ".
                DetailLine(stringResource(R.string.gatepass_reason_label), "$reasonTypeLabel — ${reasonDetail.orEmpty()}")
                DetailLine(stringResource(R.string.gatepass_destination_label), destination)
                DetailLine(stringResource(R.string.gatepass_expected_departure_label), formatIsoDateTime(expectedDeparture))
                // For a LATE_IN pass, expectedReturn is labelled as the expected arrival; every
                // other category labels it as the expected return.
                DetailLine(stringResource(if (passCategory == GatePassCategory.LATE_IN) R.string.gatepass_expected_arrival_label else R.string.gatepass_expected_return_label), formatIsoDateTime(expectedReturn))
                DetailLine(stringResource(R.string.gatepass_detail_actual_departure), formatIsoDateTime(actualDeparture))
                DetailLine(stringResource(R.string.gatepass_detail_actual_return), formatIsoDateTime(actualReturn))
                // A pass with no approver passes null to DetailLine.
                DetailLine(stringResource(R.string.gatepass_detail_approver), approver?.name)
                DetailLine(stringResource(R.string.label_rejection_reason), rejectionReason)
            }
            is MyPassItem.Visit -> with(item.visit) {
                Text(routeLabel ?: stringResource(R.string.campus_visit_title), style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.SemiBold)
                Text("$visitCode · $statusLabel")
                DetailLine(stringResource(R.string.campus_visit_purpose_label), "$reasonTypeLabel — $purpose")
                DetailLine(stringResource(R.string.campus_visit_date_label), visitDate)
                DetailLine(stringResource(R.string.campus_visit_leave_time_label), formatIsoDateTime(expectedDepartureAt))
                DetailLine(stringResource(R.string.campus_visit_return_time_label), formatIsoDateTime(expectedReturnAt))
                DetailLine(stringResource(R.string.label_rejection_reason), rejectionReason)
            }
        }
        // Each step of the chain stops on null: no QR string means no image, and bytes that
        // BitmapFactory cannot decode return null, so no image is drawn either.
        qr?.let { Base64.decode(it, Base64.DEFAULT) }?.let { BitmapFactory.decodeByteArray(it, 0, it.size) }?.let {
            Image(it.asImageBitmap(), stringResource(R.string.gatepass_qr_content_description), Modifier.size(240.dp).padding(top = 16.dp))
        }
        // The location note shows in the error colour, just under where the QR would appear.
        locationNote?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        // Actions are offered only for a pass whose status is exactly "pending"; visits never get
        // them.
        if (item is MyPassItem.Pass && item.pass.status == "pending") {
            // The reason field appears only for passes that can be withdrawn.
            if (item.pass.isWithdrawable) WithdrawReasonField(withdrawReason) { withdrawReason = it }
            Row(Modifier.padding(top = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The button is disabled while isResending is true, so one tap cannot send the
                // same request twice.
                Button(onClick = { vm.resendApprovalRequest(item.pass.id) }, enabled = !state.isResending) { Text("Resend request") }
                if (item.pass.isWithdrawable) {
                    // A blank or whitespace-only reason is sent as null instead of an empty
                    // string.
                    OutlinedButton(onClick = { vm.withdraw(item.pass.id, withdrawReason.ifBlank { null }) }, enabled = !state.isWithdrawing) { Text("Withdraw") }
                }
            }
        }
        // The state's confirmation message and error for this detail appear at the bottom of the
        // column, in the primary and error colours.
        state.sheetMessage?.let { Text(it, color = MaterialTheme.colorScheme.primary) }
        state.sheetError?.let { Text(it, color = MaterialTheme.colorScheme.error) }
    }
}
