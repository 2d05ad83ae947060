/*
 * Broadcasts session events from network code to collectors without suspending the sender.
 */
package com.lannoren.vms.data.network

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

class SessionEvents {
    private val _events = MutableSharedFlow<SessionEvent>(extraBufferCapacity = 1)
    val events: SharedFlow<SessionEvent> = _events.asSharedFlow()

    fun emit(event: SessionEvent) {
        // Without an active collector, the event is not kept.
        _events.tryEmit(event)
    }
}
