package com.lannoren.vms.data.api.dto

/**
 * The supported set holds only STAFF; other role strings fall outside it.
 */
object StaffRoles {
    const val STAFF = "staff"

    /** App exposes Staff role only. */
    val supported = setOf(STAFF)
}
