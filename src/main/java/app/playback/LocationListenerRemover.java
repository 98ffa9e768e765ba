/*
 * Ignores its argument and unregisters the stored LocationUpdateListener from the LocationManager.
 * It returns Unit so it can serve as a Mapper.
 */
package app.playback;

import android.location.LocationManager;
import kotlin.Unit;
import functions.Mapper;

public final class LocationListenerRemover implements Mapper {
    public final LocationManager locationManager;
    public final LocationUpdateListener listener;

    public LocationListenerRemover(LocationManager locationManager, LocationUpdateListener locationUpdateListener) {
        this.locationManager = locationManager;
        this.listener = locationUpdateListener;
    }

    @Override // functions.Mapper
    public final Object invoke(Object obj) {
        // Each invocation calls removeUpdates again; nothing tracks whether the listener was
        // already removed.
        this.locationManager.removeUpdates(this.listener);
        return Unit.INSTANCE;
    }
}
