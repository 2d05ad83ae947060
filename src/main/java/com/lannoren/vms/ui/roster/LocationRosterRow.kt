/*
 * One location's staff for a day, already resolved from ids, split into three shifts and a
 * weekly-off group.
 */
package com.lannoren.vms.ui.roster

import com.lannoren.vms.data.api.dto.DutyLocationDto
import com.lannoren.vms.data.api.dto.DutyStaffDto

data class LocationRosterRow(
    val location: DutyLocationDto,
    val shift1: List<DutyStaffDto>,
    val shift2: List<DutyStaffDto>,
    val shift3: List<DutyStaffDto>,
    val weeklyOff: List<DutyStaffDto>,
)
