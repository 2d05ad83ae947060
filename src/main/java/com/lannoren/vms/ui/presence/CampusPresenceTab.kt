/*
 * Defines the three campus presence tabs, each paired with its label text.
 */
package com.lannoren.vms.ui.presence

enum class CampusPresenceTab(val label: String) {
    VISITORS("Visitors"),
    VENDORS("Vendors"),
    EMPLOYEES("Employees Out"),
}
