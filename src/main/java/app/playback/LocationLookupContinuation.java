package app.playback;

import android.content.Context;
import android.location.LocationManager;

public final class LocationLookupContinuation extends i5.c_2 {
    public Context context;
    public LocationManager locationManager;
    public Object result;
    public int label;
    public final LocationSearcher searcher;

    public LocationLookupContinuation(LocationSearcher locationSearcher, i5.c_2 continuation) {
        super(continuation);
        this.searcher = locationSearcher;
    }

    /**
     * Keeps the result and sets the top bit of label, then re-enters findLocation with this same
     * continuation.
     */
    @Override
    public final Object j(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.searcher.findLocation(null, this);
    }
}
