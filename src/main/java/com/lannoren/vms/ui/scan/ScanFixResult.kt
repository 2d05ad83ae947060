/*
 * Result of requesting a scan location: either a fix, or the reason none was obtained.
 */
package com.lannoren.vms.ui.scan

sealed interface ScanFixResult {
    data class Success(val fix: ScanFix) : ScanFixResult
    data object PermissionMissing : ScanFixResult
    data object LocationOff : ScanFixResult
    data object NoFix : ScanFixResult
}
