/*
 * Registers or unregisters this device's Firebase messaging token with the account backend.
 * Registration runs only while signed in, and both paths quietly give up if the token can't be
 * fetched or the server call fails.
 */
package com.lannoren.vms.data.push

import com.google.android.gms.tasks.Tasks
import com.google.firebase.messaging.FirebaseMessaging
import com.lannoren.vms.data.repository.AccountRepository
import com.lannoren.vms.data.repository.AuthRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PushTokenManager(
    private val accountRepository: AccountRepository,
    private val authRepository: AuthRepository,
) {
    suspend fun registerCurrentDevice() {
        if (!authRepository.isSignedIn) return
        val token = currentToken() ?: return
        runCatching { accountRepository.registerDeviceToken(token) }
    }

    suspend fun unregisterCurrentDevice() {
        val token = currentToken() ?: return
        runCatching { accountRepository.unregisterDeviceToken(token) }
    }

    private suspend fun currentToken(): String? {
        return withContext(Dispatchers.IO) {
            runCatching {
                // Tasks.await blocks, so it runs on the IO dispatcher; any failure yields null.
                Tasks.await(FirebaseMessaging.getInstance().token)
            }.getOrNull()
        }
    }
}
