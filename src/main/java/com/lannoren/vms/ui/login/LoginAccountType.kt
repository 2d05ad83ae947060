package com.lannoren.vms.ui.login

/**
 * Which kind of account the login screens are asking for.
 */
enum class LoginAccountType {
    /**
     * isStudent in both state classes tests only for STUDENT, so any entry added here is treated
     * as staff.
     */
    STAFF,
    STUDENT
}
