/*
 * Declares Retrofit calls for managing user accounts: a filtered list, a single-user fetch, and
 * three write actions. All three write actions reply with UserActionResponse.
 */
package com.lannoren.vms.data.api

import com.lannoren.vms.data.api.dto.ResetPasswordRequest
import com.lannoren.vms.data.api.dto.UpdateUserRequest
import com.lannoren.vms.data.api.dto.UserActionResponse
import com.lannoren.vms.data.api.dto.UserListResponse
import com.lannoren.vms.data.api.dto.UserShowResponse
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface UserManagementApi {
    /**
     * search, status and perPage are each dropped from the query when null.
     */
    @GET("api/v1/users")
    suspend fun list(
        @Query("search") search: String? = null,
        @Query("status") status: String? = null,
        @Query("per_page") perPage: Int? = null,
    ): UserListResponse

    @GET("api/v1/users/{user}")
    suspend fun show(
        @Path("user") userId: Int,
    ): UserShowResponse

    @PUT("api/v1/users/{user}")
    suspend fun update(
        @Path("user") userId: Int,
        @Body request: UpdateUserRequest,
    ): UserActionResponse

    /**
     * Sends no body and no flag, so the client cannot state the active value it wants; only the
     * user id is passed.
     */
    @POST("api/v1/users/{user}/toggle-active")
    suspend fun toggleActive(
        @Path("user") userId: Int,
    ): UserActionResponse

    /**
     * Unlike toggleActive, this call posts a ResetPasswordRequest body along with the path id.
     */
    @POST("api/v1/users/{user}/reset-password")
    suspend fun resetPassword(
        @Path("user") userId: Int,
        @Body request: ResetPasswordRequest,
    ): UserActionResponse
}
