package com.lannoren.vms.ui.scan

/**
 * Location fix taken for a scan, with optional accuracy in meters.
 */
data class ScanFix(val latitude: Double, val longitude: Double, val accuracyMeters: Float?)
