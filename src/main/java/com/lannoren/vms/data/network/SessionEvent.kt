/*
 * Two session outcomes that the network layer reports to listeners.
 */
package com.lannoren.vms.data.network

sealed interface SessionEvent {
    data object Unauthenticated : SessionEvent
    data object MustChangePassword : SessionEvent
}
