package com.lannoren.vms.ui.nav

import com.lannoren.vms.ui.student.StudentProfileViewModel

/**
 * Adapts uploadPhoto to a plain (String) -> Unit callback.
 */
class StudentProfilePhotoUploader(private val viewModel: StudentProfileViewModel) : (String) -> Unit {
    override fun invoke(photo: String) {
        viewModel.uploadPhoto(photo)
    }
}
