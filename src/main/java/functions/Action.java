package functions;

import kotlin.jvm.functions.Function0;

/**
 * A function of no arguments: Kotlin's Function0 under the name the app's callers use.
 */
public interface Action extends Function0 {
}
