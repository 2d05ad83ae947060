package com.lannoren.vms.ui.studentapprovals

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.lannoren.vms.R
import com.lannoren.vms.ui.components.DecisionPanel
import com.lannoren.vms.ui.components.DetailLine
import com.lannoren.vms.ui.components.ListRow
import com.lannoren.vms.ui.components.VmsTopBar
import com.lannoren.vms.ui.grievance.GrievanceBanner
import com.lannoren.vms.util.formatIsoDateTime

/** The student approval desks the account has: a desk's pending or done requests, and a request's detail with approve and reject. */
@Composable
fun StudentApprovalsScreen(
    uiState: StudentApprovalsUiState,
    viewModel: StudentApprovalsViewModel,
    onProfileClick: () -> Unit,
    onMenuClick: () -> Unit,
) {
    val selected = uiState.selected
    Scaffold(topBar = {
        VmsTopBar("Student Approvals", onBack = selected?.let { { viewModel.select(null) } }, onMenuClick = onMenuClick, onAccountClick = onProfileClick)
    }) { padding ->
        Column(Modifier.fillMaxSize().padding(padding).padding(16.dp)) {
            uiState.message?.let { GrievanceBanner(it, false) }
            if (selected != null) {
                RequestDetail(selected, uiState, viewModel)
                return@Column
            }
            if (uiState.desks.size > 1) {
                TabRow(selectedTabIndex = uiState.desks.indexOf(uiState.activeDesk).coerceAtLeast(0)) {
                    uiState.desks.forEach { desk ->
                        Tab(desk == uiState.activeDesk, onClick = { viewModel.selectDesk(desk) }, text = { Text(desk.label) })
                    }
                }
            }
            Row(Modifier.padding(vertical = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                listOf(DeskFilter.PENDING to R.string.my_visitors_filter_pending, DeskFilter.DONE to R.string.gatepass_done).forEach { (f, label) ->
                    FilterChip(uiState.filter == f, onClick = { viewModel.selectFilter(f) }, label = { Text(stringResource(label)) })
                }
            }
            uiState.errorMessage?.let { GrievanceBanner(it, true) }
            when {
                uiState.notPermitted -> GrievanceBanner("You are not an approver for this desk.", true)
                uiState.isLoading && uiState.rows.isEmpty() -> CircularProgressIndicator()
                uiState.rows.isEmpty() -> Text("Nothing here.")
                else -> LazyColumn {
                    items(uiState.rows, key = { it.key }) { row ->
                        when (row) {
                            is ApprovalRow.Leave -> with(row.leave) {
                                ListRow(student?.fullName.orEmpty(), listOfNotNull(leaveCode, leaveTypeLabel, "$startDate to $endDate").joinToString(" · "),
                                    pendingStageLabel ?: statusLabel) { viewModel.select(row) }
                            }
                            is ApprovalRow.Pass -> with(row.pass) {
                                ListRow(student?.fullName.orEmpty(), listOfNotNull(passCode, passCategoryLabel, formatIsoDateTime(expectedDeparture)).joinToString(" · "),
                                    pendingStageLabel ?: statusLabel) { viewModel.select(row) }
                            }
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun RequestDetail(row: ApprovalRow, uiState: StudentApprovalsUiState, viewModel: StudentApprovalsViewModel) {
    Column(Modifier.verticalScroll(rememberScrollState())) {
        when (row) {
            is ApprovalRow.Leave -> with(row.leave) {
                Text(student?.fullName.orEmpty(), style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.SemiBold)
                Text("$leaveCode · ${pendingStageLabel ?: statusLabel}")
                DetailLine("PRN", student?.prnNo)
                DetailLine("Department", student?.department)
                DetailLine("Hostel", student?.hostel)
                DetailLine("Leave", "$leaveTypeLabel, $startDate to $endDate ($durationLabel)")
                DetailLine("Staying at", destinationAddress)
                DetailLine(stringResource(R.string.label_purpose), purposeDescription)
                DetailLine("Rector", rectorApproverName)
                DetailLine(stringResource(R.string.gatepass_detail_approver), approverName)
                DetailLine(stringResource(R.string.label_approval_reason), approvalReason)
                DetailLine(stringResource(R.string.label_rejection_reason), rejectionReason)
            }
            is ApprovalRow.Pass -> with(row.pass) {
                Text(student?.fullName.orEmpty(), style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.SemiBold)
                Text("$passCode · ${pendingStageLabel ?: statusLabel}")
                DetailLine("PRN", student?.prnNo)
                DetailLine("Department", student?.department)
                DetailLine(stringResource(R.string.gatepass_category_label), passCategoryLabel)
                DetailLine(stringResource(R.string.gatepass_reason_label), listOfNotNull(reasonTypeLabel, reasonDetail).joinToString(": "))
                DetailLine(stringResource(R.string.gatepass_destination_label), destination)
                DetailLine(stringResource(R.string.gatepass_expected_departure_label), formatIsoDateTime(expectedDeparture))
                DetailLine(stringResource(R.string.gatepass_expected_return_label), formatIsoDateTime(expectedReturn))
                DetailLine(stringResource(R.string.gatepass_detail_approver), approver?.name)
                DetailLine(stringResource(R.string.label_approval_reason), approvalReason)
                DetailLine(stringResource(R.string.label_rejection_reason), rejectionReason)
            }
        }
        if (row.canDecide) {
            DecisionPanel(
                approving = uiState.decision == Decision.APPROVE,
                rejecting = uiState.decision == Decision.REJECT,
                reason = uiState.reason,
                onReasonChange = viewModel::onReasonChange,
                error = uiState.actionError,
                busy = uiState.isSubmitting,
                onApprove = viewModel::startApprove,
                onReject = viewModel::startReject,
                onConfirm = viewModel::confirmDecision,
                onCancel = viewModel::cancelDecision,
            )
        } else {
            uiState.actionError?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        }
    }
}
