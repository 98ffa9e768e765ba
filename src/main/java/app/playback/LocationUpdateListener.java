/*
 * One-shot location listener that ends a suspended wait: the first fix delivered while the waiting
 * continuation is still active unregisters this listener and resumes the continuation with that
 * location.
 */
package app.playback;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import kotlinx.coroutines.CancellableContinuation;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public final class LocationUpdateListener implements LocationListener {
    public final CancellableContinuation work;
    public final LocationManager locationManager;

    public LocationUpdateListener(CancellableContinuation pendingContinuation, LocationManager locationManager) {
        this.work = pendingContinuation;
        this.locationManager = locationManager;
    }

    @Override
    public final void onLocationChanged(Location location) {
        CancellableContinuation work = this.work;
        // Resume only while the continuation has not completed yet
        if (work.isActive()) {
            // Removing updates before resuming stops further fixes from reaching this listener.
            this.locationManager.removeUpdates(this);
            work.resumeWith(location);
        }
    }

    /**
     * Provider state changes are ignored and do not end the wait.
     */
    @Override
    public final void onProviderDisabled(String provider) {
    }

    @Override
    public final void onProviderEnabled(String provider) {
    }

    @Override
    public final void onStatusChanged(String provider, int status, Bundle bundle) {
    }
}
