package functions;

import kotlin.jvm.functions.Function2;

/**
 * A function of two arguments, most often a suspend block (receiver, continuation): Kotlin's
 * Function2 under the name the app's callers use.
 */
public interface CoroutineBody extends Function2 {
}
