package com.lannoren.vms.ui.grievance

import com.lannoren.vms.data.api.dto.ValueLabelDto
import com.lannoren.vms.data.network.ApiResult

/** Status filters offered by the inbox; "" = no filter (all statuses). */
val GRIEVANCE_STATUS_FILTERS: List<ValueLabelDto> = listOf(
    ValueLabelDto("", "All"),
    ValueLabelDto("pending", "With the rector"),
    ValueLabelDto("forwarded", "With the owner"),
    ValueLabelDto("in_progress", "In progress"),
    ValueLabelDto("resolved", "Resolved"),
)

/** Maps an inbox scope 404/403 to a clear, actionable message (rather than the raw server error). */
fun ApiResult.Error.inboxMessage(): String = when {
    // A 404 here is treated as the server lacking grievance support; being checked first, it wins
    // if isForbidden also holds.
    isNotFound -> "Grievances need the latest server update. Please ask your hostel office."
    // Any other error falls through to the server's own message unchanged.
    isForbidden -> "You are not a hostel rector or a grievance category owner, so this inbox is empty for you."
    else -> message
}
