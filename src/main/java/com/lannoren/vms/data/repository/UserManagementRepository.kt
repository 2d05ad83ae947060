/*
 * Routes user-administration requests through apiCall over the injected UserManagementApi; the
 * methods share no state and need no call order.
 */
package com.lannoren.vms.data.repository

import com.lannoren.vms.data.api.UserManagementApi
import com.lannoren.vms.data.api.dto.ResetPasswordRequest
import com.lannoren.vms.data.api.dto.UpdateUserRequest
import com.lannoren.vms.data.network.apiCall

class UserManagementRepository(private val api: UserManagementApi) {
    /**
     * Page size is fixed at 50, and null filters pass through unchanged.
     */
    suspend fun list(search: String? = null, status: String? = null) =
        apiCall { api.list(search = search, status = status, perPage = 50) }

    suspend fun show(userId: Int) = apiCall { api.show(userId) }

    suspend fun update(
        userId: Int,
        name: String,
        email: String,
        phone: String,
        designation: String,
        isActive: Boolean,
    ) = apiCall {
        // Every field is sent, so editing one means resending current values for the rest.
        api.update(
            userId,
            UpdateUserRequest(name, email, phone, designation, isActive),
        )
    }

    suspend fun resetPassword(userId: Int, password: String) =
        apiCall { api.resetPassword(userId, ResetPasswordRequest(password)) }

    /**
     * Sends only the id, with no desired state.
     */
    suspend fun toggleActive(userId: Int) = apiCall { api.toggleActive(userId) }
}
