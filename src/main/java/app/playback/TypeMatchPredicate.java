/*
 * Stateless single-instance Mapper that yields Boolean true when its argument is an HttpException
 * or a subclass of it, and false for anything else, null included.
 */
package app.playback;

import app.dream.HttpException;
import functions.Mapper;

public final class TypeMatchPredicate
        implements Mapper {
    public static final TypeMatchPredicate INSTANCE = new TypeMatchPredicate();

    @Override
    public final Object invoke(Object object) {
        return object instanceof HttpException;
    }
}
