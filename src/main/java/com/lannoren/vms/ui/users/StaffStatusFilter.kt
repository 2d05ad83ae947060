/*
 * Status choices for the staff list; the view model turns ALL into a null status.
 */
package com.lannoren.vms.ui.users

enum class StaffStatusFilter { ALL, ACTIVE, INACTIVE }
