/*
 * Three-argument callback that ignores its input: it casts the arguments to String, String and
 * Map, throws NullPointerException through getClass if any is null, and returns Unit.
 */
package app.dream;

import kotlin.jvm.functions.Function3;
import kotlin.Unit;

import java.util.Map;

public final class IgnoreCallback implements Function3 {
    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        String id = (String) obj;
        String text = (String) obj2;
        Map map = (Map) obj3;
        id.getClass();
        text.getClass();
        map.getClass();
        return Unit.INSTANCE;
    }
}
