/*
 * Holds the context, location manager and provider iterator of findFreshLocation across
 * suspension; on resume invokeSuspend saves the result and re-enters that method with this object.
 */
package app.playback;

import android.content.Context;
import android.location.LocationManager;

import java.util.Iterator;

// Continuation state for PreparationHelper.findFreshLocation.
public final class LocationScanContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public Context context;
    public LocationManager locationManager;
    public Iterator providers;
    public Object result;
    public int label;
    public final PreparationHelper helper;

    public LocationScanContinuation(PreparationHelper preparationHelper, kotlin.coroutines.jvm.internal.ContinuationImpl continuation) {
        super(continuation);
        this.helper = preparationHelper;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Marks label with the sign bit, per the Kotlin coroutine convention, so the re-entered
        // call is handled as a resumption and not a fresh call with the null arguments.
        this.label |= Integer.MIN_VALUE;
        return this.helper.findFreshLocation(null, null, this);
    }
}
