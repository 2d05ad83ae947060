package com.lannoren.vms.push

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.app.RemoteInput
import com.lannoren.vms.data.network.ApiResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Handles the approval notification's actions. Every action stops the ringing
 * and clears the held request; Approve and Reject then send the decision
 * through [ApprovalAlertPayload.decide] and report the outcome in a result
 * notification.
 */
class ApprovalAlertActionReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // Intents without a readable payload are ignored, and any ringing is left as is.
        val payload = ApprovalAlertPayload.fromIntent(intent) ?: return
        ApprovalAlert.stopRinging(context)
        // Any action ends the ringing and the held request.
        ApprovalAlert.clearActive(payload)

        // Dismissed and Silence end here, after stopping and clearing.
        when (intent.action) {
            ApprovalAlert.ACTION_APPROVE, ApprovalAlert.ACTION_REJECT -> Unit
            else -> return
        }

        val approve = intent.action == ApprovalAlert.ACTION_APPROVE
        val remoteInput = RemoteInput.getResultsFromIntent(intent)
        // The reason is trimmed, so a reason of only spaces counts as missing.
        val reason = remoteInput?.getCharSequence(ApprovalAlert.KEY_REJECT_REASON)?.toString()?.trim().orEmpty()

        // Rejecting needs a reason; without one the user is sent to the app.
        if (!approve && reason.isEmpty()) {
            ApprovalAlert.showResult(context, payload, "A reason is needed to reject ${payload.name}. Tap to open and reject.", isError = true)
            return
        }

        // goAsync keeps the broadcast alive past onReceive while the decision is sent on the IO
        // dispatcher. finish runs in finally even if decide throws.
        val pending = goAsync()
        CoroutineScope(Dispatchers.IO).launch {
            try {
                when (val result = payload.decide(context, approve, reason)) {
                    is ApiResult.Success -> ApprovalAlert.showResult(
                        context,
                        payload,
                        if (approve) payload.approvedText() else "Rejected: $reason",
                        isError = false,
                    )
                    is ApiResult.Error -> ApprovalAlert.showResult(
                        context,
                        payload,
                        "${result.message} Tap to open.",
                        isError = true,
                    )
                }
            } finally {
                pending.finish()
            }
        }
    }
}
