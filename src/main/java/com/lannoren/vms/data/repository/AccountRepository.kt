/*
 * Wraps the account endpoints of AccountApi. Each suspend method builds a request DTO from plain
 * arguments, runs the API call inside apiCall and returns the resulting ApiResult. The class holds
 * no state beyond the api reference, so its methods can be called in any order.
 */
package com.lannoren.vms.data.repository

import com.lannoren.vms.data.api.AccountApi
import com.lannoren.vms.data.api.dto.DeviceTokenRequest
import com.lannoren.vms.data.api.dto.MessageResponse
import com.lannoren.vms.data.api.dto.RegisterDeviceTokenRequest
import com.lannoren.vms.data.api.dto.UpdateAccountPhotoRequest
import com.lannoren.vms.data.api.dto.UpdateAccountPhotoResponse
import com.lannoren.vms.data.api.dto.UpdatePasswordRequest
import com.lannoren.vms.data.api.dto.UpdatePasswordResponse
import com.lannoren.vms.data.api.dto.UpdateProfileRequest
import com.lannoren.vms.data.api.dto.UpdateProfileResponse
import com.lannoren.vms.data.network.ApiResult
import com.lannoren.vms.data.network.apiCall

class AccountRepository(
    private val api: AccountApi,
) {
    suspend fun updateProfile(
        name: String,
        phone: String?,
        email: String,
        currentPassword: String?,
    ): ApiResult<UpdateProfileResponse> = apiCall {
        api.updateProfile(
            UpdateProfileRequest(
                name = name,
                phone = phone?.takeIf { it.isNotBlank() },
                email = email,
                currentPassword = currentPassword,
            )
        )
    }

    suspend fun updatePassword(
        currentPassword: String,
        newPassword: String,
    ): ApiResult<UpdatePasswordResponse> = apiCall {
        api.updatePassword(
            UpdatePasswordRequest(
                currentPassword = currentPassword,
                newPassword = newPassword,
                newPasswordConfirmation = newPassword,
            )
        )
    }

    suspend fun updatePhoto(photoDataUri: String): ApiResult<UpdateAccountPhotoResponse> = apiCall {
        api.updatePhoto(UpdateAccountPhotoRequest(photoData = photoDataUri))
    }

    suspend fun registerDeviceToken(token: String): ApiResult<MessageResponse> = apiCall {
        api.registerDeviceToken(
            RegisterDeviceTokenRequest(
                token,
                true,
            )
        )
    }

    suspend fun unregisterDeviceToken(token: String): ApiResult<MessageResponse> = apiCall {
        api.unregisterDeviceToken(DeviceTokenRequest(token = token))
    }
}
