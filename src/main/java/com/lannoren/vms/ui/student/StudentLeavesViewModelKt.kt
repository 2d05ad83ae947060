@file:JvmName("StudentLeavesViewModelKt")

package com.lannoren.vms.ui.student

/**
 * Shown when the leaves request comes back not found.
 */
const val LEAVE_SERVER_NOT_UPDATED =
    "Leave requests need the latest server update. Please ask your institute administration."
