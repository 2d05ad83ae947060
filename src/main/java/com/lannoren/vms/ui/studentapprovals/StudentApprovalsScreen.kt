package com.lannoren.vms.ui.studentapprovals

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.lannoren.vms.R
import com.lannoren.vms.ui.components.VmsTopBar
import com.lannoren.vms.ui.grievance.GrievanceBanner
import com.lannoren.vms.ui.grievance.GrievanceDetailRow
import com.lannoren.vms.ui.student.StudentStatusBadge
import com.lannoren.vms.util.formatIsoDateTime

@Composable
fun StudentApprovalsScreen(
    uiState: StudentApprovalsUiState,
    onAction: StudentApprovalsViewModel,
    onProfileClick: () -> Unit,
    onMenuClick: () -> Unit,
) {
    Scaffold(topBar = { VmsTopBar("Student Approvals", onMenuClick = onMenuClick, onAccountClick = onProfileClick) }) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            if (uiState.desks.size > 1) {
                TabRow(selectedTabIndex = uiState.desks.indexOf(uiState.activeDesk).coerceAtLeast(0)) {
                    uiState.desks.forEach { desk ->
                        Tab(desk == uiState.activeDesk, onClick = { onAction.selectDesk(desk) }, text = { Text(desk.label) })
                    }
                }
            }
            Row(Modifier.padding(horizontal = 16.dp, vertical = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                listOf(DeskFilter.PENDING to R.string.my_visitors_filter_pending, DeskFilter.DONE to R.string.gatepass_done).forEach { (f, label) ->
                    FilterChip(uiState.filter == f, onClick = { onAction.selectFilter(f) }, label = { Text(stringResource(label)) })
                }
            }
            Column(Modifier.padding(horizontal = 16.dp)) {
                uiState.message?.let { GrievanceBanner(it, false) }
                uiState.errorMessage?.let { GrievanceBanner(it, true) }
                if (uiState.notPermitted) GrievanceBanner("You are not an approver for this desk.", true)
                if (uiState.isLoading && uiState.rows.isEmpty()) CircularProgressIndicator()
                if (!uiState.isLoading && !uiState.notPermitted && uiState.rows.isEmpty()) Text("Nothing here.")
            }
            LazyColumn(
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                items(uiState.rows, key = { it.key }) { row ->
                    Card(onClick = { onAction.select(row) }, modifier = Modifier.fillMaxWidth()) {
                        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Text(row.studentName(), Modifier.weight(1f), style = MaterialTheme.typography.titleMedium)
                                row.status().let { (status, label) -> StudentStatusBadge(status, label) }
                            }
                            Text(row.summary(), style = MaterialTheme.typography.bodySmall)
                        }
                    }
                }
            }
        }
    }
    uiState.selected?.let { row -> DecisionDialog(row, uiState, onAction) }
}

@Composable
private fun DecisionDialog(row: ApprovalRow, uiState: StudentApprovalsUiState, onAction: StudentApprovalsViewModel) {
    val decision = uiState.decision
    AlertDialog(
        onDismissRequest = { onAction.select(null) },
        title = { Text(row.studentName()) },
        text = {
            Column(Modifier.verticalScroll(rememberScrollState())) {
                when (row) {
                    is ApprovalRow.Leave -> with(row.leave) {
                        GrievanceDetailRow("PRN", student?.prnNo)
                        GrievanceDetailRow("Department", student?.department)
                        GrievanceDetailRow("Hostel", student?.hostel)
                        GrievanceDetailRow("Leave", "$leaveTypeLabel, $startDate to $endDate ($durationLabel)")
                        GrievanceDetailRow("Staying at", destinationAddress)
                        GrievanceDetailRow(stringResource(R.string.label_purpose), purposeDescription)
                        GrievanceDetailRow("Status", pendingStageLabel ?: statusLabel)
                        GrievanceDetailRow("Rector", rectorApproverName)
                        GrievanceDetailRow(stringResource(R.string.gatepass_detail_approver), approverName)
                        GrievanceDetailRow(stringResource(R.string.label_approval_reason), approvalReason)
                        GrievanceDetailRow(stringResource(R.string.label_rejection_reason), rejectionReason ?: rectorRejectionReason)
                    }
                    is ApprovalRow.Pass -> with(row.pass) {
                        GrievanceDetailRow("PRN", student?.prnNo)
                        GrievanceDetailRow("Department", student?.department)
                        GrievanceDetailRow(stringResource(R.string.gatepass_category_label), passCategoryLabel)
                        GrievanceDetailRow(stringResource(R.string.gatepass_reason_label), listOfNotNull(reasonTypeLabel, reasonDetail).joinToString(": "))
                        GrievanceDetailRow(stringResource(R.string.gatepass_destination_label), destination)
                        GrievanceDetailRow(stringResource(R.string.gatepass_expected_departure_label), formatIsoDateTime(expectedDeparture))
                        GrievanceDetailRow(stringResource(R.string.gatepass_expected_return_label), formatIsoDateTime(expectedReturn))
                        GrievanceDetailRow(stringResource(R.string.gatepass_detail_approver), approver?.name)
                        GrievanceDetailRow(stringResource(R.string.label_approval_reason), approvalReason)
                        GrievanceDetailRow(stringResource(R.string.label_rejection_reason), rejectionReason)
                    }
                }
                if (decision != null) {
                    OutlinedTextField(
                        uiState.reason,
                        onAction::onReasonChange,
                        Modifier.fillMaxWidth().padding(top = 8.dp),
                        label = {
                            Text(stringResource(if (decision == Decision.APPROVE) R.string.label_reason_for_approving else R.string.label_reason_for_rejecting))
                        },
                    )
                }
                uiState.actionError?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            }
        },
        confirmButton = {
            when {
                decision != null -> TextButton(onClick = onAction::confirmDecision, enabled = !uiState.isSubmitting) {
                    Text(stringResource(if (decision == Decision.APPROVE) R.string.action_confirm_approve else R.string.action_confirm_reject))
                }
                row.canDecide -> Row {
                    TextButton(onClick = onAction::startReject, enabled = !uiState.isSubmitting) { Text(stringResource(R.string.action_reject)) }
                    TextButton(onClick = onAction::startApprove, enabled = !uiState.isSubmitting) { Text(stringResource(R.string.action_approve)) }
                }
            }
        },
        dismissButton = {
            if (decision != null) {
                TextButton(onClick = onAction::cancelDecision) { Text(stringResource(R.string.action_cancel)) }
            } else {
                TextButton(onClick = { onAction.select(null) }) { Text(stringResource(R.string.gatepass_back_to_list)) }
            }
        },
    )
}

private fun ApprovalRow.studentName(): String = when (this) {
    is ApprovalRow.Leave -> leave.student?.fullName
    is ApprovalRow.Pass -> pass.student?.fullName
} ?: "Student"

private fun ApprovalRow.status(): Pair<String, String> = when (this) {
    is ApprovalRow.Leave -> leave.status to leave.statusLabel
    is ApprovalRow.Pass -> pass.status to pass.statusLabel
}

private fun ApprovalRow.summary(): String = when (this) {
    is ApprovalRow.Leave -> listOfNotNull(leave.leaveCode, leave.leaveTypeLabel, "${leave.startDate} to ${leave.endDate}", leave.pendingStageLabel)
    is ApprovalRow.Pass -> listOfNotNull(pass.passCode, pass.passCategoryLabel, pass.reasonTypeLabel, formatIsoDateTime(pass.expectedDeparture))
}.joinToString(" · ")
