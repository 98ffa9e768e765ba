package app.dream;

import kotlin.jvm.functions.Function1;

/** The filter "is an HttpException", for looking one up in a cause chain. */
public final class ErrorTransform implements Function1<Object, Boolean> {
    public static final ErrorTransform IDENTITY = new ErrorTransform();

    @Override
    public Boolean invoke(Object value) {
        return value instanceof HttpException;
    }
}
