package app.playback;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import app.coroutines.IncompleteState;
import app.coroutines.PendingContinuation;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

/**
 * One-shot bridge that hands the first location fix to a suspended continuation.
 */
public final class LocationUpdateListener implements LocationListener {
    public final PendingContinuation work;
    public final LocationManager locationManager;

    public LocationUpdateListener(PendingContinuation pendingContinuation, LocationManager locationManager) {
        this.work = pendingContinuation;
        this.locationManager = locationManager;
    }

    @Override
    public final void onLocationChanged(Location location) {
        AtomicReferenceFieldUpdater stateUpdater = PendingContinuation.STATE_UPDATER;
        PendingContinuation work = this.work;
        // Resume only while the continuation has not completed yet
        if (stateUpdater.get(work) instanceof IncompleteState) {
            // Updates are removed before resuming. Any later callback fails the IncompleteState
            // check and is ignored.
            this.locationManager.removeUpdates(this);
            work.resume(location);
        }
    }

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
