package com.lannoren.vms.ui.nav

import androidx.compose.runtime.MutableState
import com.lannoren.vms.ui.approvals.GatePassApprovalsViewModel

/** Selects the gate pass queued for focus, then clears the request. */
internal fun focusPendingGatePass(
    pendingGatePassFocusId: MutableState<Int?>,
    vm: GatePassApprovalsViewModel,
) {
    pendingGatePassFocusId.value?.let { id ->
        vm.selectPassById(id)
        // Cleared so later calls do not select the same pass again.
        pendingGatePassFocusId.value = null
    }
}
