/*
 * Coroutine body that reads a map from a newly built lookup and returns the trimmed text of its
 * "city" entry, or null. invoke makes a fresh instance through create and runs it with Unit as its
 * input.
 */
package app.playback;

import app.dream.support.DreamUtils;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

import java.util.Map;

public final class CityLookup extends app.coroutines.SuspendLambda implements Function2 {
    @Override
    public final Continuation create(Continuation continuation, Object obj) {
        return new CityLookup(2, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        CoroutineScope coroutineScope = (CoroutineScope) obj;
        return ((CityLookup) create((Continuation) obj2, coroutineScope)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // The resumed value is handed to DreamUtils.rethrowWrapped before the lookup; the body
        // makes no other use of it.
        DreamUtils.rethrowWrapped(obj);
        Map values = new androidx.emoji2.text.t_2().K(null).data;
        // A missing map, a missing "city" key or a null value each give null; otherwise the
        // value's text goes through StringUtils.trim.
        if (values != null) {
            Object city = values.get("city");
            if (city != null) {
                String str = city.toString();
                if (str != null) {
                    return app.text.StringUtils.trim(str).toString();
                }
            }
        }
        return null;
    }

    public CityLookup(int i, Continuation continuation) {
        super(i, continuation);
    }
}
