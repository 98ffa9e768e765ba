/*
 * Resumption state for PreparationHelper.findLocation: it stores the resumed value, marks label
 * and calls findLocation again with a null first argument and itself, so the search continues
 * where it stopped.
 */
package app.playback;

import android.content.Context;
import android.location.LocationManager;

public final class LocationLookupContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public Context context;
    public LocationManager locationManager;
    public Object result;
    public int label;
    public final PreparationHelper searcher;

    public LocationLookupContinuation(PreparationHelper locationSearcher, kotlin.coroutines.jvm.internal.ContinuationImpl continuation) {
        super(continuation);
        this.searcher = locationSearcher;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the sign bit of label marks this call as a resumption rather than a first entry.
        this.label |= Integer.MIN_VALUE;
        return this.searcher.findLocation(null, this);
    }
}
