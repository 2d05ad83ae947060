package com.lannoren.vms.ui.student

/**
 * Bound function reference for saveEmergencyInfo.
 */
private class SaveEmergencyInfoReference(private val viewModel: StudentProfileViewModel) :
    () -> Unit by viewModel::saveEmergencyInfo
