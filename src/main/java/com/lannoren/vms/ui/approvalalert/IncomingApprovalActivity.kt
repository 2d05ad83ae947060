package com.lannoren.vms.ui.approvalalert

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.lifecycleScope
import coil.compose.AsyncImage
import com.lannoren.vms.data.network.ApiResult
import com.lannoren.vms.push.ApprovalAlert
import com.lannoren.vms.push.ApprovalAlertPayload
import kotlinx.coroutines.launch

/** The full-screen approval alert, shown over the lock screen while the request rings. */
class IncomingApprovalActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setShowWhenLocked(true)
        setTurnScreenOn(true)
        val payload = ApprovalAlert.consumeActive() ?: ApprovalAlertPayload.fromIntent(intent) ?: return finish()
        setContent {
            MaterialTheme {
                var busy by remember { mutableStateOf(false) }
                var rejecting by remember { mutableStateOf(false) }
                var error by remember { mutableStateOf<String?>(null) }
                fun decide(approve: Boolean, reason: String?) {
                    busy = true
                    lifecycleScope.launch {
                        when (val result = payload.decide(this@IncomingApprovalActivity, approve, reason)) {
                            is ApiResult.Success -> {
                                ApprovalAlert.showResult(this@IncomingApprovalActivity, payload,
                                    if (approve) payload.approvedText() else "Rejected: $reason", isError = false)
                                finish()
                            }
                            is ApiResult.Error -> { busy = false; error = result.message }
                        }
                    }
                }
                fun endAlert() {
                    ApprovalAlert.stopRinging(this)
                    ApprovalAlert.clearActive(payload)
                }
                Column(Modifier.fillMaxSize().padding(24.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    Text(payload.screenHeading, style = MaterialTheme.typography.headlineSmall)
                    payload.photoUrl?.let { AsyncImage(model = it, contentDescription = payload.name, modifier = Modifier.size(120.dp)) }
                    Text(payload.announcement, style = MaterialTheme.typography.titleMedium)
                    payload.details.forEach { Text(it) }
                    error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                    if (payload.canDecide && rejecting) {
                        Text("Reason for rejecting")
                        payload.quickRejectReasons.forEach { reason ->
                            OutlinedButton(onClick = { endAlert(); decide(false, reason) }, enabled = !busy, modifier = Modifier.fillMaxWidth()) { Text(reason) }
                        }
                    } else if (payload.canDecide) {
                        if (payload.oneTapApprove) {
                            Button(onClick = { endAlert(); decide(true, null) }, enabled = !busy, modifier = Modifier.fillMaxWidth()) { Text("Approve") }
                        }
                        Button(
                            onClick = { rejecting = true }, enabled = !busy, modifier = Modifier.fillMaxWidth(),
                            colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.error),
                        ) { Text("Reject") }
                    }
                    OutlinedButton(onClick = { ApprovalAlert.stopRinging(this@IncomingApprovalActivity) }, modifier = Modifier.fillMaxWidth()) { Text("Silence") }
                    TextButton(onClick = { endAlert(); startActivity(payload.openInAppIntent(this@IncomingApprovalActivity)); finish() }) { Text("Open in the app") }
                }
            }
        }
    }
}
