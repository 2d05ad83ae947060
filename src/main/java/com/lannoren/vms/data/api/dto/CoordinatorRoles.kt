/*
 * Holds the coordinator role string, and a supported set that contains only that role.
 */
package com.lannoren.vms.data.api.dto

object CoordinatorRoles {
    const val VMS_COORDINATOR = "vms_coordinator"
    val supported = setOf(VMS_COORDINATOR)
}
