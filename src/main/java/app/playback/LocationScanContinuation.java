package app.playback;

import android.content.Context;
import android.location.LocationManager;

import java.util.Iterator;

// Continuation state for PreparationHelper.findFreshLocation.
public final class LocationScanContinuation extends i5.c_2 {
    public Context context;
    public LocationManager locationManager;
    public Iterator providers;
    public Object result;
    public int label;
    public final PreparationHelper helper;

    public LocationScanContinuation(PreparationHelper preparationHelper, i5.c_2 continuation) {
        super(continuation);
        this.helper = preparationHelper;
    }

    @Override
    public final Object j(Object obj) {
        this.result = obj;
        // Sets the sign bit so findFreshLocation treats the call as a resume from the saved label
        // instead of a fresh scan.
        this.label |= Integer.MIN_VALUE;
        return this.helper.findFreshLocation(null, null, this);
    }
}
