package com.lannoren.vms.ui.nav

import com.lannoren.vms.data.AppContainer
import kotlinx.coroutines.CoroutineScope

// Registers this device's push token; meant to be launched in a coroutine.
internal suspend fun CoroutineScope.registerDevice(container: AppContainer) {
    // Suspends until registration finishes; any failure propagates to the caller.
    container.pushTokenManager.registerCurrentDevice()
}
