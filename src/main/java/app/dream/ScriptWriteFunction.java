/*
 * Adapts a three-argument function call to EventTelemetry.recordEventWithFields. It casts the
 * arguments to a category string, an event string and a field map, then returns Unit.
 */
package app.dream;

import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import r5.FunctionReferenceBase;

public final class ScriptWriteFunction extends FunctionReferenceBase implements Function3 {
    public ScriptWriteFunction(int arity, Object receiver, Class owner, String name, String signature) {
        super(arity, receiver, owner, name, signature);
    }

    @Override
    public final Object invoke(Object category, Object event, Object payload) {
        String str = (String) category;
        String str2 = (String) event;
        Map map = (Map) payload;
        // A null argument fails here with NullPointerException before anything is recorded. An
        // argument of the wrong type has already failed its cast above with ClassCastException.
        str.getClass();
        str2.getClass();
        map.getClass();
        EventTelemetry.recordEventWithFields(str, str2, map);
        return Unit.INSTANCE;
    }
}
