/*
 * Retrofit service for sign-in, fetching the current user, requesting a password reset and signing
 * out.
 */
package com.lannoren.vms.data.api

import com.lannoren.vms.data.api.dto.ForgotPasswordRequest
import com.lannoren.vms.data.api.dto.LoginRequest
import com.lannoren.vms.data.api.dto.LoginResponse
import com.lannoren.vms.data.api.dto.MeResponse
import com.lannoren.vms.data.api.dto.MessageResponse
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

interface AuthApi {
    @POST("api/v1/auth/login")
    suspend fun login(@Body request: LoginRequest): LoginResponse

    /**
     * Takes no arguments, so the server decides which user to return from the request itself.
     */
    @GET("api/v1/auth/me")
    suspend fun me(): MeResponse

    @POST("api/v1/auth/forgot-password")
    suspend fun forgotPassword(@Body request: ForgotPasswordRequest): MessageResponse

    /**
     * Posts with no body and no parameters.
     */
    @POST("api/v1/auth/logout")
    suspend fun logout(): MessageResponse
}
