package com.lannoren.vms.data.api.dto

/**
 * Role names supported by the guard features.
 */
object GuardRoles {
    const val SECURITY = "security"
    const val SECURITY_ASSISTANT = "security_assistant"
    const val SECURITY_ADMIN = "security_admin"
    const val ADMIN = "admin"

    /**
     * Exact, case-sensitive match; all four role constants must be listed.
     */
    val supported: Set<String> = setOf(SECURITY, SECURITY_ASSISTANT, SECURITY_ADMIN, ADMIN)
}
