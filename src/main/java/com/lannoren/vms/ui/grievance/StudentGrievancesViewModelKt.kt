@file:JvmName("StudentGrievancesViewModelKt")

package com.lannoren.vms.ui.grievance

import com.lannoren.vms.data.network.ApiResult

// Replaces not-found and forbidden server errors with plain-language messages.
fun ApiResult.Error.friendlyMessage(): String = when {
    // Not-found is checked first, so an error flagged both ways shows the server-update message.
    isNotFound -> GRIEVANCE_SERVER_NOT_UPDATED
    isForbidden -> GRIEVANCE_HOSTELLERS_ONLY
    else -> message
}

const val GRIEVANCE_HOSTELLERS_ONLY =
    "Grievances are for students living in a hostel. If you have moved into one, update your residence details in your profile."

const val GRIEVANCE_SERVER_NOT_UPDATED =
    "Grievances need the latest server update. Please ask your hostel office."
