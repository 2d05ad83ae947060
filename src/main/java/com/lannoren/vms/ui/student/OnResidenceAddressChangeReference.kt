package com.lannoren.vms.ui.student

/**
 * Bound function reference for onResidenceAddressChange.
 */
private class OnResidenceAddressChangeReference(private val viewModel: StudentProfileViewModel) :
    (String) -> Unit by viewModel::onResidenceAddressChange
