/*
 * Shows a filter row of chips, one per LeaveApprovalFilter entry, above a body chosen in priority
 * order. The order is forbidden notice, not-found notice, first-load spinner, empty notice, then
 * the leave list. Tapping a leave stores it as selectedLeave. When that is non-null, a bottom
 * sheet opens over the screen. For pending leaves, rejecting takes two steps: startReject reveals
 * the reason field, then submitReject sends it, or cancelReject backs out.
 */
package com.lannoren.vms.ui.leave

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.lannoren.vms.R
import com.lannoren.vms.ui.components.VmsTopBar

/** The security admin's queue of guard leave: filter by status, open one, approve it or reject it with a reason. */
@Composable
fun LeaveApprovalsScreen(state: LeaveApprovalsUiState, viewModel: LeaveApprovalsViewModel, onBack: () -> Unit) {
    Scaffold(topBar = { VmsTopBar(title = stringResource(R.string.profile_leave_approvals), onBack = onBack) }) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            Row(Modifier.padding(horizontal = 16.dp, vertical = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                LeaveApprovalFilter.entries.forEach { f ->
                    FilterChip(
                        selected = state.activeFilter == f,
                        onClick = { viewModel.onFilterSelected(f) },
                        label = { Text(f.name.lowercase().replaceFirstChar { it.uppercase() }) },
                    )
                }
            }
            // The load error is drawn above whichever body is shown, including the list.
            state.error?.let { Text(it, Modifier.padding(horizontal = 16.dp), color = MaterialTheme.colorScheme.error) }
            when {
                // Forbidden and not-found are checked before the list, so either one replaces any
                // leaves already in state.
                state.isForbidden -> LeaveNotice("Leave approvals are for security administrators.")
                state.isNotFound -> LeaveNotice("The server does not offer leave approvals yet.")
                // The spinner shows only while nothing has loaded; a reload with leaves already
                // present keeps the list visible.
                state.isLoading && state.leaves.isEmpty() ->
                    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
                state.leaves.isEmpty() -> LeaveNotice("No leave requests here.")
                else -> LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    items(state.leaves, key = { it.id }) { leave ->
                        LeaveCard(leave, Modifier.clickable { viewModel.selectLeave(leave) })
                    }
                }
            }
        }
    }
    // The early return composes the sheet only while a leave is selected; the Scaffold above is
    // already drawn by then.
    val leave = state.selectedLeave ?: return
    // Dismissing the sheet clears the selection through selectLeave(null).
    ModalBottomSheet(onDismissRequest = { viewModel.selectLeave(null) }) {
        Column(
            Modifier.fillMaxWidth().padding(start = 20.dp, end = 20.dp, bottom = 32.dp).imePadding(),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // The same card is reused here without the clickable modifier, so tapping it in the
            // sheet does nothing.
            LeaveCard(leave)
            leave.user?.employeeCode?.let { Text(it, color = MaterialTheme.colorScheme.onSurfaceVariant) }
            // The reason field appears only after Reject has been pressed, and its text is held in
            // state.rejectionReason.
            if (state.isRejecting) {
                OutlinedTextField(
                    value = state.rejectionReason,
                    onValueChange = viewModel::onRejectionReasonChange,
                    label = { Text(stringResource(R.string.label_reason_for_rejecting)) },
                    modifier = Modifier.fillMaxWidth(),
                )
            }
            state.actionError?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            // The action buttons appear only for the exact status string "pending"; every other
            // status is view-only in the sheet.
            if (leave.status == "pending") {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    if (state.isRejecting) {
                        // Weight 1f on both buttons splits the row evenly. All four buttons are
                        // disabled while a submission is in progress.
                        OutlinedButton(onClick = viewModel::cancelReject, enabled = !state.isSubmitting, modifier = Modifier.weight(1f)) {
                            Text(stringResource(R.string.cancel))
                        }
                        Button(onClick = viewModel::submitReject, enabled = !state.isSubmitting, modifier = Modifier.weight(1f)) {
                            Text(stringResource(R.string.action_confirm_reject))
                        }
                    } else {
                        OutlinedButton(onClick = viewModel::startReject, enabled = !state.isSubmitting, modifier = Modifier.weight(1f)) {
                            Text(stringResource(R.string.action_reject))
                        }
                        Button(onClick = viewModel::approveSelected, enabled = !state.isSubmitting, modifier = Modifier.weight(1f)) {
                            Text(stringResource(R.string.action_approve))
                        }
                    }
                }
            }
        }
    }
}
