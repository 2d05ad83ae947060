/*
 * Merges four role-name sets into one read-only set, so a role present in several appears once.
 */
package com.lannoren.vms.data.api.dto

object AppRoles {
    val supported: Set<String> =
        GuardRoles.supported +
            StaffRoles.supported +
            CorporateRoles.supported +
            CoordinatorRoles.supported
}
