/*
 * A staff member on leave with its leave type label, which may be null.
 */
package com.lannoren.vms.ui.roster

import com.lannoren.vms.data.api.dto.DutyStaffDto

data class OnLeaveRow(
    val staff: DutyStaffDto,
    val typeLabel: String?,
)
