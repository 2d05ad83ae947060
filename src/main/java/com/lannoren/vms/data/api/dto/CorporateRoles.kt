/*
 * Holds the corporate role string, and a supported set that contains only that role.
 */
package com.lannoren.vms.data.api.dto

object CorporateRoles {
    const val CORPORATE = "corporate"
    val supported = setOf(CORPORATE)
}
