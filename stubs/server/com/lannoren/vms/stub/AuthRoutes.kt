// Part of the stand-in for the app's backend server (see StubServer.kt): sign-in, session and account endpoints.
package com.lannoren.vms.stub

import com.lannoren.vms.data.api.dto.DeviceTokenRequest
import com.lannoren.vms.data.api.dto.ForgotPasswordRequest
import com.lannoren.vms.data.api.dto.LoginRequest
import com.lannoren.vms.data.api.dto.LoginResponse
import com.lannoren.vms.data.api.dto.MeResponse
import com.lannoren.vms.data.api.dto.MessageResponse
import com.lannoren.vms.data.api.dto.RegisterDeviceTokenRequest
import com.lannoren.vms.data.api.dto.StudentLoginRequest
import com.lannoren.vms.data.api.dto.StudentLoginResponse
import com.lannoren.vms.data.api.dto.StudentMeResponse
import com.lannoren.vms.data.api.dto.UpdateAccountPhotoRequest
import com.lannoren.vms.data.api.dto.UpdateAccountPhotoResponse
import com.lannoren.vms.data.api.dto.UpdatePasswordRequest
import com.lannoren.vms.data.api.dto.UpdatePasswordResponse
import com.lannoren.vms.data.api.dto.UpdateProfileRequest
import com.lannoren.vms.data.api.dto.UpdateProfileResponse

private const val BAD_CREDENTIALS = "These credentials do not match our records."

internal fun StubServer.authRoutes() {
    route("POST", "api/v1/auth/login", open = true) { call ->
        val req = call.body<LoginRequest>()
        val id = req.email.trim()
        val a = data.accounts.firstOrNull { !it.isStudent && (it.email.equals(id, true) || it.phone == id) }
        if (a == null || a.password != req.password) fail(422, BAD_CREDENTIALS)
        if (!a.isActive) fail(403, "Your account is inactive. Contact the administrator.")
        reply(LoginResponse(data.issueToken(a), "Bearer", data.userDto(a)))
    }
    route("GET", "api/v1/auth/me") { call ->
        val a = call.staff()
        reply(MeResponse(data.userDto(a), if (a.role in StubData.GUARDS) "dashboard" else "my_visitors"))
    }
    route("POST", "api/v1/auth/forgot-password", open = true) { call -> forgotPassword(call.body<ForgotPasswordRequest>().identifier, student = false) }
    route("POST", "api/v1/auth/logout") { call -> logout(call) }

    route("POST", "api/v1/student/auth/login", open = true) { call ->
        val req = call.body<StudentLoginRequest>()
        val id = req.identifier.trim()
        val a = data.accounts.firstOrNull { it.isStudent && (it.prn.equals(id, true) || it.email.equals(id, true)) }
        if (a == null || a.password != req.password) fail(422, BAD_CREDENTIALS)
        if (!a.isActive) fail(403, "Your account is inactive. Contact the administrator.")
        reply(StudentLoginResponse(data.issueToken(a), "Bearer", data.studentDto(a)))
    }
    route("GET", "api/v1/student/auth/me") { call -> reply(StudentMeResponse(data.studentDto(call.student()))) }
    route("POST", "api/v1/student/auth/logout") { call -> logout(call) }
    route("POST", "api/v1/student/auth/forgot-password", open = true) { call -> forgotPassword(call.body<ForgotPasswordRequest>().identifier, student = true) }
}

private fun StubServer.logout(call: Call): Reply {
    data.tokens.remove(call.token)
    return reply(MessageResponse("Signed out."))
}

private fun StubServer.forgotPassword(identifier: String, student: Boolean): Reply {
    validate(identifier.isNotBlank(), "Enter your email, mobile number or PRN.")
    val known = data.accounts.any { it.isStudent == student && (it.email.equals(identifier, true) || it.phone == identifier || it.prn.equals(identifier, true)) }
    if (known) data.passwordResetRequests += identifier
    return reply(MessageResponse("If an account matches, password reset instructions have been sent."))
}

/** Checks the current password and the new one, then sets it (staff and students alike). */
internal fun changePassword(a: Account, current: String, new: String, confirmation: String) {
    if (current != a.password) fail(422, "The current password is incorrect.")
    validate(new.length >= 8, "The new password must be at least 8 characters.")
    validate(new == confirmation, "The new passwords do not match.")
    a.password = new
}

internal fun StubServer.accountRoutes() {
    route("PUT", "api/v1/account/password") { call ->
        val a = call.staff()
        val req = call.body<UpdatePasswordRequest>()
        changePassword(a, req.currentPassword, req.newPassword, req.newPasswordConfirmation)
        a.mustChangePassword = false
        reply(UpdatePasswordResponse("Password updated.", false))
    }
    route("POST", "api/v1/account/photo") { call ->
        val a = call.staff()
        a.photoUrl = storePhoto(call.body<UpdateAccountPhotoRequest>().photoData)
        reply(UpdateAccountPhotoResponse("Photo updated.", a.photoUrl))
    }
    route("PUT", "api/v1/account/profile") { call ->
        val a = call.staff()
        val req = call.body<UpdateProfileRequest>()
        validate(req.name.isNotBlank(), "The name is required.")
        validate(req.email.contains('@'), "Enter a valid email address.")
        if (!req.email.equals(a.email, true)) {
            if (req.currentPassword != a.password) fail(422, "Enter your current password to change your email.")
            if (data.accounts.any { it !== a && it.email.equals(req.email, true) }) fail(422, "That email is already taken.")
        }
        a.name = req.name.trim(); a.email = req.email.trim(); a.phone = req.phone?.ifBlank { null }
        reply(UpdateProfileResponse("Profile updated.", data.userDto(a)))
    }
    route("POST", "api/v1/account/device-token") { call ->
        val a = call.account ?: fail(401, "Unauthenticated.")
        data.deviceTokens.getOrPut(a.id) { mutableSetOf() } += call.body<RegisterDeviceTokenRequest>().token
        reply(MessageResponse("Device registered."))
    }
    route("DELETE", "api/v1/account/device-token") { call ->
        val a = call.account ?: fail(401, "Unauthenticated.")
        data.deviceTokens[a.id]?.remove(call.body<DeviceTokenRequest>().token)
        reply(MessageResponse("Device removed."))
    }
}
