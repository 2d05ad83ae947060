package com.lannoren.vms.ui.nav

import com.lannoren.vms.ui.profile.ProfileViewModel

/**
 * Forwards a picked photo to [ProfileViewModel.uploadPhoto].
 */
internal class ProfilePhotoUploader(
    private val profileViewModel: ProfileViewModel
) : (String) -> Unit {
    /**
     * Being a (String) -> Unit lets this pass wherever a path callback is expected.
     */
    override fun invoke(path: String) {
        profileViewModel.uploadPhoto(path)
    }
}
