/*
 * Retrofit service for the signed-in account, covering password, photo and profile changes and
 * adding or removing a device token. Each suspend method sends one request whose body object the
 * Retrofit converter serializes, and it returns the decoded response.
 */
package com.lannoren.vms.data.api

import com.lannoren.vms.data.api.dto.DeviceTokenRequest
import com.lannoren.vms.data.api.dto.MessageResponse
import com.lannoren.vms.data.api.dto.RegisterDeviceTokenRequest
import com.lannoren.vms.data.api.dto.UpdateAccountPhotoRequest
import com.lannoren.vms.data.api.dto.UpdateAccountPhotoResponse
import com.lannoren.vms.data.api.dto.UpdatePasswordRequest
import com.lannoren.vms.data.api.dto.UpdatePasswordResponse
import com.lannoren.vms.data.api.dto.UpdateProfileRequest
import com.lannoren.vms.data.api.dto.UpdateProfileResponse
import retrofit2.http.Body
import retrofit2.http.HTTP
import retrofit2.http.POST
import retrofit2.http.PUT

interface AccountApi {
    @PUT("api/v1/account/password")
    suspend fun updatePassword(@Body request: UpdatePasswordRequest): UpdatePasswordResponse

    @POST("api/v1/account/photo")
    suspend fun updatePhoto(@Body request: UpdateAccountPhotoRequest): UpdateAccountPhotoResponse

    @PUT("api/v1/account/profile")
    suspend fun updateProfile(@Body request: UpdateProfileRequest): UpdateProfileResponse

    @POST("api/v1/account/device-token")
    suspend fun registerDeviceToken(@Body request: RegisterDeviceTokenRequest): MessageResponse

    @HTTP(method = "DELETE", path = "api/v1/account/device-token", hasBody = true)
    suspend fun unregisterDeviceToken(@Body request: DeviceTokenRequest): MessageResponse
}
