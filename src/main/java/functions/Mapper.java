package functions;

import kotlin.jvm.functions.Function1;

/**
 * A function of one argument: Kotlin's Function1 under the name the app's callers use.
 */
public interface Mapper<T, R> extends Function1<T, R> {
}
