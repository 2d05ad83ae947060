package com.lannoren.vms.ui.gatepass

/** Sort key for the My Passes feed: creation time, falling back to the departure or visit date. */
private fun MyPassItem.sortKey(): String = when (val item = this) {
    is MyPassItem.Pass -> item.pass.createdAt ?: item.pass.expectedDeparture ?: ""
    is MyPassItem.Visit -> item.visit.createdAt ?: item.visit.visitDate ?: ""
}
