package com.lannoren.vms.util

import java.time.LocalDate
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter

private val timeOnly = DateTimeFormatter.ofPattern("h:mm a")
private val dated = DateTimeFormatter.ofPattern("d MMM yyyy, h:mm a")

/** The server's ISO-8601 timestamp in the device's zone: the time alone when it is today. Null stays null; an unreadable value shows as sent. */
fun formatIsoDateTime(iso: String?): String? = format(iso, alwaysDated = false)

@JvmName("formatIsoDateTimeOf")
fun String?.formatIsoDateTime(): String? = formatIsoDateTime(this)

fun formatIsoDateTimeAlwaysDated(iso: String?): String? = format(iso, alwaysDated = true)

private fun format(iso: String?, alwaysDated: Boolean): String? {
    if (iso.isNullOrBlank()) return null
    val at = runCatching { OffsetDateTime.parse(iso).atZoneSameInstant(ZoneId.systemDefault()).toLocalDateTime() }
        .recoverCatching { LocalDateTime.parse(iso) }
        .getOrElse { return iso }
    return at.format(if (alwaysDated || at.toLocalDate() != LocalDate.now()) dated else timeOnly)
}
