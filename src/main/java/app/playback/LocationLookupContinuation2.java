/*
 * Keeps the location manager and provider iterator of findLastKnownLocation alive across
 * suspension; on resume invokeSuspend saves the result and calls back into that method with this
 * object.
 */
package app.playback;

import android.location.LocationManager;

import java.util.Iterator;

// Continuation state for PreparationHelper.findLastKnownLocation.
public final class LocationLookupContinuation2 extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public LocationManager locationManager;
    public Iterator providers;
    public Object result;
    public int label;
    public final PreparationHelper helper;

    public LocationLookupContinuation2(PreparationHelper preparationHelper, kotlin.coroutines.jvm.internal.ContinuationImpl continuation) {
        super(continuation);
        this.helper = preparationHelper;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets the sign bit of label, the Kotlin coroutine convention for telling the function
        // that this call is a resumption.
        this.label |= Integer.MIN_VALUE;
        return this.helper.findLastKnownLocation(null, this);
    }
}
