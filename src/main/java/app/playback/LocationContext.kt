/*
 * Resolves the device's current city, checking in order the location switch, permission, a
 * position fix from PreparationHelper.findLocation and a locality lookup run on the IO dispatcher.
 * Each failed check returns a shared singleton result at once. Only a successful lookup gives a
 * CitySuccess tagged "location".
 */
package app.playback

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import androidx.core.content.ContextCompat
import androidx.core.location.LocationManagerCompat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The city of the device's position: LocationDisabled when the system location switch is off,
 * LocationNotFound without location permission, fix or place name. Called from Java as
 * PreparationHelper.resolveLocationContext.
 */
suspend fun resolveLocationContext(context: Context): WeatherResult {
    val manager = context.getSystemService(LocationManager::class.java)
    // A missing LocationManager service also counts as disabled, so it is reported before any
    // permission check.
    if (manager == null || !LocationManagerCompat.isLocationEnabled(manager)) return LocationDisabled.INSTANCE
    // Either fine or coarse permission is enough.
    val permitted = listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        .any { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }
    if (!permitted) return LocationNotFound.INSTANCE
    val location = PreparationHelper.INSTANCE.findLocation(context) as Location? ?: return LocationNotFound.INSTANCE
    val city = withContext(Dispatchers.IO) {
        LocalityLookupTask(context, location.latitude, location.longitude, null).invokeSuspend(Unit) as String?
    }
    // A null, empty or blank name gives LocationNotFound; " Paris " becomes "Paris".
    return if (city.isNullOrBlank()) LocationNotFound.INSTANCE else CitySuccess(city.trim(), "location")
}
