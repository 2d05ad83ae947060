package com.lannoren.vms.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.lannoren.vms.R

/** One card of a list: a title, a line under it and the status label. */
@Composable
fun ListRow(title: String, subtitle: String, status: String, onClick: () -> Unit) {
    Card(Modifier.fillMaxWidth().padding(vertical = 4.dp).clickable(onClick = onClick)) {
        Column(Modifier.padding(12.dp)) {
            Text(title, fontWeight = FontWeight.SemiBold)
            Text(subtitle, style = MaterialTheme.typography.bodySmall)
            Text(status, color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.labelMedium)
        }
    }
}

/** A labelled value of a detail view; nothing when the value is blank. */
@Composable
fun DetailLine(label: String, value: String?) {
    if (!value.isNullOrBlank()) Text("$label: $value", modifier = Modifier.padding(vertical = 2.dp))
}

/**
 * Approve and Reject, or, once one of them asks for a reason, the reason field with its confirm and
 * cancel buttons; the error of the last attempt shows under either.
 */
@Composable
fun DecisionPanel(
    approving: Boolean,
    rejecting: Boolean,
    reason: String,
    onReasonChange: (String) -> Unit,
    error: String?,
    busy: Boolean,
    onApprove: () -> Unit,
    onReject: () -> Unit,
    onConfirm: () -> Unit,
    onCancel: () -> Unit,
) {
    if (approving || rejecting) {
        OutlinedTextField(
            value = reason,
            onValueChange = onReasonChange,
            label = { Text(stringResource(if (approving) R.string.label_reason_for_approving else R.string.label_reason_for_rejecting)) },
            modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
        )
    }
    Row(Modifier.padding(top = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        if (approving || rejecting) {
            Button(onClick = onConfirm, enabled = !busy) {
                Text(stringResource(if (approving) R.string.action_confirm_approve else R.string.action_confirm_reject))
            }
            TextButton(onClick = onCancel) { Text(stringResource(R.string.action_cancel)) }
        } else {
            Button(onClick = onApprove, enabled = !busy) { Text(stringResource(R.string.action_approve)) }
            OutlinedButton(onClick = onReject, enabled = !busy) { Text(stringResource(R.string.action_reject)) }
        }
    }
    error?.let { Text(it, color = MaterialTheme.colorScheme.error, modifier = Modifier.padding(top = 8.dp)) }
}

/** The optional reason typed beside a Withdraw button. */
@Composable
fun WithdrawReasonField(value: String, onValueChange: (String) -> Unit) = OutlinedTextField(
    value = value,
    onValueChange = onValueChange,
    label = { Text("Reason for withdrawing (optional)") },
    modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
)
