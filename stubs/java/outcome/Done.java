// Stands in for kotlin's Unit under the name p_2 uses.
package outcome;

import kotlin.Unit;

public final class Done {
    public static final Unit INSTANCE = Unit.INSTANCE;
}
