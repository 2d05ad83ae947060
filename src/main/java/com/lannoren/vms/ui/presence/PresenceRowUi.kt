/*
 * An immutable presence row; subtitle, photo and time may be absent.
 */
package com.lannoren.vms.ui.presence

data class PresenceRowUi(
    val id: Int,
    val title: String,
    val subtitle: String?,
    val photoUrl: String?,
    val timeLabel: String?,
)
