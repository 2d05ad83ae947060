/*
 * Which approval status the list shows, or all of them.
 */
package com.lannoren.vms.ui.approvals

enum class ApprovalFilter {
    PENDING, APPROVED, REJECTED, ALL
}
