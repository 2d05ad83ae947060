package com.lannoren.vms.ui.scan

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.os.Looper
import androidx.core.content.ContextCompat
import com.google.android.gms.location.CurrentLocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Reads the device's current location.
 *
 * A fresh sighting held by the system is used first; otherwise this asks the Fused
 * provider, then listens on every enabled platform provider, and finally accepts an
 * older sighting. The caller only ever sees one of the [ScanFixResult] outcomes and
 * never has to repeat any of this logic.
 */
object ScanLocation {

    /** Sightings newer than this are used outright, with no wait for a fix. */
    private const val FRESH_MS = 2 * 60 * 1000L

    /** Sightings newer than this are the last resort rather than the first choice. */
    private const val STALE_FALLBACK_MS = 10 * 60 * 1000L

    /**
     * Both waits run one after the other, so a caller can wait up to 25 s (10 s + 15 s) before the
     * stale fallback is tried.
     */
    private const val FUSED_WAIT_MS = 10_000L

    private const val PROVIDER_WAIT_MS = 15_000L

    suspend fun read(context: Context): ScanFixResult {
        if (!hasPermission(context)) return ScanFixResult.PermissionMissing

        val manager = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
            ?: return ScanFixResult.LocationOff
        val providers = enabledProviders(manager)

        // False when the fused client can't be created; the platform providers may still work.
        val hasFused = runCatching { LocationServices.getFusedLocationProviderClient(context) }.getOrNull() != null

        // Fused alone is enough to go on, because it may answer even with every platform provider
        // off.
        if (providers.isEmpty() && !hasFused) return ScanFixResult.LocationOff

        // A recent sighting answers immediately, no matter which provider produced it.
        lastKnown(manager, providers, FRESH_MS)?.let { return ScanFixResult.Success(it) }

        fused(context)?.let { return ScanFixResult.Success(it) }

        fromAnyProvider(manager, providers)?.let { return ScanFixResult.Success(it) }

        lastKnown(manager, providers, STALE_FALLBACK_MS)?.let { return ScanFixResult.Success(it) }

        // If fused was the only source and it failed, this reports location as off rather than as
        // no fix.
        return if (providers.isEmpty()) ScanFixResult.LocationOff else ScanFixResult.NoFix
    }

    fun hasPermission(context: Context): Boolean {
        val fine = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
        val coarse = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
        // Either grant is enough; with coarse only, the fixes returned are approximate.
        return fine == PackageManager.PERMISSION_GRANTED || coarse == PackageManager.PERMISSION_GRANTED
    }

    private fun enabledProviders(manager: LocationManager): List<String> {
        val candidates = buildList {
            // FUSED_PROVIDER exists only from API 31.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) add(LocationManager.FUSED_PROVIDER)
            add(LocationManager.GPS_PROVIDER)
            add(LocationManager.NETWORK_PROVIDER)
        }
        // A provider whose check throws counts as disabled rather than ending the read.
        return candidates.filter { runCatching { manager.isProviderEnabled(it) }.getOrDefault(false) }
    }

    /**
     * The best sighting no older than [maxAgeMs]. Sightings are ranked by age plus one
     * second for every whole metre of reported error; the lowest score wins.
     */
    private fun lastKnown(manager: LocationManager, providers: List<String>, maxAgeMs: Long): ScanFix? {
        val now = System.currentTimeMillis()
        val best = providers
            .mapNotNull { runCatching { manager.getLastKnownLocation(it) }.getOrNull() }
            .filter { now - it.time <= maxAgeMs }
            .minByOrNull { now - it.time + it.accuracy.toLong() * 1000L }
        return best?.toFix()
    }

    @SuppressLint("MissingPermission")
    private suspend fun fused(context: Context): ScanFix? =
        withTimeoutOrNull(FUSED_WAIT_MS) {
            suspendCancellableCoroutine { cont ->
                val client = runCatching { LocationServices.getFusedLocationProviderClient(context) }.getOrNull()
                if (client == null) {
                    cont.resume(null)
                    return@suspendCancellableCoroutine
                }

                // Fused may hand back a cached fix up to FRESH_MS old, and stops trying at the
                // same moment as the outer timeout.
                val request = CurrentLocationRequest.Builder()
                    .setPriority(Priority.PRIORITY_BALANCED_POWER_ACCURACY)
                    .setMaxUpdateAgeMillis(FRESH_MS)
                    .setDurationMillis(FUSED_WAIT_MS)
                    .build()

                // A throw while starting the request resumes with null so that the platform
                // providers still get their turn.
                runCatching {
                    client.getCurrentLocation(request, null)
                        .addOnSuccessListener { location -> if (cont.isActive) cont.resume(location?.toFix()) }
                        .addOnFailureListener { if (cont.isActive) cont.resume(null) }
                }.onFailure { if (cont.isActive) cont.resume(null) }
            }
        }

    @SuppressLint("MissingPermission")
    private suspend fun fromAnyProvider(manager: LocationManager, providers: List<String>): ScanFix? {
        if (providers.isEmpty()) return null

        return withTimeoutOrNull(PROVIDER_WAIT_MS) {
            suspendCancellableCoroutine { cont ->
                val listeners = mutableListOf<LocationListener>()

                for (provider in providers) {
                    val listener = object : LocationListener {
                        override fun onLocationChanged(location: Location) {
                            // First answer wins; release every provider rather than leaking listeners.
                            cleanUp(listeners, manager)
                            if (cont.isActive) cont.resume(location.toFix())
                        }

                        @Deprecated("Required override on older API levels")
                        override fun onStatusChanged(p: String?, s: Int, e: Bundle?) {}
                        override fun onProviderEnabled(p: String) {}
                        override fun onProviderDisabled(p: String) {}
                    }
                    runCatching {
                        // A zero interval and zero distance ask for the first update as soon as
                        // possible. The listener is recorded only if registration succeeded, so
                        // cleanUp never removes one that was never added.
                        manager.requestLocationUpdates(provider, 0L, 0f, listener, Looper.getMainLooper())
                        listeners.add(listener)
                    }
                }

                // If no provider accepted a listener, this returns at once instead of waiting out
                // the 15 s timeout.
                if (listeners.isEmpty() && cont.isActive) {
                    cont.resume(null)
                }
                // The timeout cancels the continuation, so this is what unregisters the listeners
                // when no fix arrives.
                cont.invokeOnCancellation { cleanUp(listeners, manager) }
            }
        }
    }

    private fun cleanUp(listeners: MutableList<LocationListener>, manager: LocationManager) {
        listeners.forEach { runCatching { manager.removeUpdates(it) } }
        listeners.clear()
    }

    /**
     * Accuracy stays null when absent, so an unknown error is not read as 0 m.
     */
    private fun Location.toFix(): ScanFix =
        ScanFix(
            latitude = latitude,
            longitude = longitude,
            accuracyMeters = if (hasAccuracy()) accuracy else null,
        )
}
