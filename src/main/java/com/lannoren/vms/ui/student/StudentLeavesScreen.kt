/*
 * Lists the student's leave applications as cards in the shared student list scaffold. Tapping a
 * card stores that leave as the selected one through the view model, and a detail dialog with an
 * optional withdraw action is then drawn over the list. Selecting null closes the dialog again.
 */
package com.lannoren.vms.ui.student

import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.lannoren.vms.ui.grievance.GrievanceBanner
import com.lannoren.vms.util.formatIsoDateTime

@Composable
fun StudentLeavesScreen(
    state: StudentLeavesUiState,
    vm: StudentLeavesViewModel,
    onNewLeave: () -> Unit,
    onEmergency: () -> Unit,
    onProfile: () -> Unit,
    menuClick: () -> Unit,
) {
    // The new-application label turns into null when canApply is false, so the scaffold receives
    // no label at all.
    StudentListScaffold("My Leaves", menuClick, onProfile, "New leave application".takeIf { state.canApply }, onNewLeave) {
        item {
            if (!state.canApply) EmergencyInfoNotice("leave", onEmergency)
            state.message?.let { GrievanceBanner(it, false) }
            state.errorMessage?.let { GrievanceBanner(it, true) }
            // The spinner shows only while loading with no leaves yet. During a refresh, existing
            // cards stay visible without it, and the empty text appears only after loading ends
            // with nothing to show.
            if (state.isLoading && state.leaves.isEmpty()) CircularProgressIndicator()
            if (!state.isLoading && state.leaves.isEmpty()) Text("No leave applications yet")
        }
        // Keying on id keeps each card's identity tied to its leave when the list changes.
        items(state.leaves, key = { it.id }) { leave ->
            StudentRequestCard(leave.leaveTypeLabel, leave.status, leave.statusLabel, { vm.select(leave) }) {
                Text("${leave.startDate} – ${leave.endDate} · ${leave.durationLabel}", style = MaterialTheme.typography.bodySmall)
                leave.pendingStageLabel?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
            }
        }
    }
    state.selected?.let { leave ->
        StudentRequestDialog(leave.leaveTypeLabel, leave.isWithdrawable, state.isWithdrawing, { vm.withdraw(leave, it) }, { vm.select(null) }) {
            StudentStatusBadge(leave.status, leave.statusLabel)
            StudentDetailRow("Reference", leave.leaveCode)
            StudentDetailRow("Dates", "${leave.startDate} – ${leave.endDate} (${leave.durationLabel})")
            StudentDetailRow("Staying at", leave.destinationAddress)
            StudentDetailRow("Reason", leave.purposeDescription)
            // This row joins the stage and the approver names. For example, stage S with approvers
            // A and B gives "S: A, B". With no names it gives just "S", and with neither it passes
            // null.
            StudentDetailRow("Waiting for", listOfNotNull(leave.pendingStageLabel, leave.pendingApproverNames.joinToString().ifBlank { null }).joinToString(": ").ifBlank { null })
            StudentDetailRow("Rector", leave.rectorApproverName)
            StudentDetailRow("Approved by", leave.approverName)
            StudentDetailRow("Approval reason", leave.approvalReason)
            // The leave's own rejection reason takes precedence, and the rector's reason is used
            // only when that one is null.
            StudentDetailRow("Rejection reason", leave.rejectionReason ?: leave.rectorRejectionReason)
            StudentDetailRow("Withdrawn", leave.withdrawnAt.formatIsoDateTime())
        }
    }
}
