/*
 * Coroutine body that reverse-geocodes one coordinate pair into a place name using the device's
 * default locale. It asks the platform geocoder for at most one address and returns the most
 * specific name that address has: locality, then sub-admin area, then admin area, or null when
 * none is known or the lookup fails with an I/O error.
 */
package app.playback;

import app.chunking.ListUtils;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.CoroutineScope;
import app.coroutines.SuspendLambda;
import app.dream.support.DreamUtils;
import functions.CoroutineBody;
import kotlin.Unit;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public final class LocalityLookupTask extends SuspendLambda implements CoroutineBody {
    public final Context context;
    public final double latitude;
    public final double longitude;

    public LocalityLookupTask(Context context, double latitude, double longitude, Continuation continuation) {
        super(2, continuation);
        this.context = context;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public final Continuation create(Continuation continuation, Object obj) {
        // Each run uses a fresh instance carrying the same context and coordinates; the scope
        // argument is not kept.
        return new LocalityLookupTask(this.context, this.latitude, this.longitude, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Starts that fresh instance with Unit as its resume value.
        return ((LocalityLookupTask) create((Continuation) obj2, (CoroutineScope) obj)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        DreamUtils.rethrowWrapped(obj);
        try {
            List<Address> fromLocation = new Geocoder(this.context, Locale.getDefault()).getFromLocation(this.latitude, this.longitude, 1);
            Address firstOrNull = fromLocation != null ? ListUtils.firstOrNull(fromLocation) : null;
            String locality = firstOrNull != null ? firstOrNull.getLocality() : null;
            if (locality != null) {
                return locality;
            }
            String subAdminArea = firstOrNull != null ? firstOrNull.getSubAdminArea() : null;
            // When locality is null the sub-admin area is used, and when that is also null the
            // admin area; a missing address yields null at every step.
            return subAdminArea == null ? firstOrNull != null ? firstOrNull.getAdminArea() : null : subAdminArea;
        } catch (IOException e) {
            return null;
        }
    }
}
