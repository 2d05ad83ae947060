/*
 * Defines the four filter choices for leave approvals, PENDING through ALL.
 */
package com.lannoren.vms.ui.leave

enum class LeaveApprovalFilter { PENDING, APPROVED, REJECTED, ALL }
