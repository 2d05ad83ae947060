/*
 * Keeps the signed-in session for the app by pairing auth network calls with the cached values in
 * AuthTokenStore. Every property reads straight from the store, so it shows whatever login, a name
 * update or a profile refresh last wrote there, and it reads empty or false after a logout. login
 * is the only call that writes the token and the full set of flags. me refreshes just the location
 * flag. logout and clearLocalSession both wipe the store.
 */
package com.lannoren.vms.data.repository

import com.lannoren.vms.data.api.AuthApi
import com.lannoren.vms.data.api.dto.ForgotPasswordRequest
import com.lannoren.vms.data.api.dto.LoginRequest
import com.lannoren.vms.data.api.dto.UserDto
import com.lannoren.vms.data.network.ApiResult
import com.lannoren.vms.data.network.AuthTokenStore
import com.lannoren.vms.data.network.apiCall

class AuthRepository(
    private val authApi: AuthApi,
    private val authTokenStore: AuthTokenStore,
) {
    val isSignedIn: Boolean get() = authTokenStore.isSignedIn

    /** Role slug of the signed-in user. */
    val signedInRole: String? get() = authTokenStore.role

    /** Human-readable role label cached at login. */
    val signedInRoleLabel: String? get() = authTokenStore.roleLabel

    /** Full name cached after login / profile refresh. */
    val signedInUserName: String? get() = authTokenStore.userName

    /** Staff employee code from API, when present. */
    val signedInEmployeeCode: String? get() = authTokenStore.employeeCode

    /** Institute display name from sign-in. */
    val signedInInstituteName: String? get() = authTokenStore.instituteName

    val canApproveGatePasses: Boolean get() = authTokenStore.canApproveGatePasses
    val canApproveVisitors: Boolean get() = authTokenStore.canApproveVisitors

    /** Staff may submit a gate pass request (requires a gate pass and the request_gate_pass permission). */
    val canRequestGatePass: Boolean get() = authTokenStore.canRequestGatePass

    val canApproveStudentGatePasses: Boolean get() = authTokenStore.canApproveStudentGatePasses
    val canApproveStudentLeaves: Boolean get() = authTokenStore.canApproveStudentLeaves
    val isHostelRector: Boolean get() = authTokenStore.isHostelRector
    val canAccessGrievanceInbox: Boolean get() = authTokenStore.canAccessGrievanceInbox

    /** Whether location must be shared when using a gate pass. */
    val mustShareLocationOnPass: Boolean get() = authTokenStore.mustShareLocationOnPass

    /** True when the user can act on any student approval desk. */
    val hasAnyStudentApprovalDesk: Boolean
        get() = canApproveStudentGatePasses || canApproveStudentLeaves || isHostelRector

    /**
     * Network errors come back unchanged and leave the store untouched; only a successful response
     * overwrites the cached session.
     */
    suspend fun login(email: String, password: String, deviceName: String): ApiResult<UserDto> {
        val result = apiCall {
            authApi.login(LoginRequest(email = email, password = password, device_name = deviceName))
        }
        return when (result) {
            is ApiResult.Success -> {
                // All fields are saved in one call before the user is returned, so callers see the
                // new session as soon as login resolves. canRequestGatePass is worked out here
                // rather than read from capabilities: requiresGatePass true with permissions
                // lacking "request_gate_pass" saves false. instituteName is null when the user has
                // no institute.
                authTokenStore.save(
                    token = result.data.token,
                    role = result.data.user.role,
                    roleLabel = result.data.user.roleLabel,
                    userName = result.data.user.name,
                    employeeCode = result.data.user.employeeCode,
                    canApproveGatePasses = result.data.user.capabilities.canApproveGatePasses,
                    canApproveVisitors = result.data.user.capabilities.canApproveVisitors,
                    canRequestGatePass = result.data.user.requiresGatePass &&
                        result.data.user.permissions.contains("request_gate_pass"),
                    instituteName = result.data.user.institute?.name,
                    canApproveStudentGatePasses = result.data.user.capabilities.canApproveStudentGatePasses,
                    canApproveStudentLeaves = result.data.user.capabilities.canApproveStudentLeaves,
                    isHostelRector = result.data.user.capabilities.isHostelRector,
                    canAccessGrievanceInbox = result.data.user.capabilities.canAccessGrievanceInbox,
                    mustShareLocationOnPass = result.data.user.capabilities.mustShareLocationOnPass,
                )
                // The token is dropped from the returned value, so the store is the only place it
                // is kept.
                ApiResult.Success(result.data.user)
            }
            is ApiResult.Error -> result
        }
    }

    suspend fun forgotPassword(identifier: String): ApiResult<String> {
        val result = apiCall {
            authApi.forgotPassword(ForgotPasswordRequest(identifier = identifier.trim()))
        }
        return when (result) {
            is ApiResult.Success -> ApiResult.Success(result.data.message)
            is ApiResult.Error -> result
        }
    }

    suspend fun logout() {
        // Any exception from the server logout is caught, so the local session is still cleared
        // when the request fails.
        runCatching { authApi.logout() }
        authTokenStore.clear()
    }

    /**
     * Drops the session without telling the server.
     */
    fun clearLocalSession() {
        authTokenStore.clear()
    }

    /**
     * Changes only the cached name; role and capability flags stay as saved at login.
     */
    fun updateSignedInUserName(name: String) {
        authTokenStore.updateUserName(name)
    }

    suspend fun me(): ApiResult<UserDto> {
        val result = apiCall { authApi.me().user }
        if (result is ApiResult.Success) {
            // Only mustShareLocationOnPass is written back; other capabilities from the refreshed
            // profile are returned but not cached.
            authTokenStore.updateMustShareLocationOnPass(
                result.data.capabilities.mustShareLocationOnPass,
            )
        }
        return result
    }
}
