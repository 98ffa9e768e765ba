// Stands in for activity 1.8's OnBackPressedDispatcher internals (activity 1.2.4 keeps them
// private): only the members p_2, q_2 and e0_2 use.
package androidx.activity;

import kotlin.collections.ArrayDeque;

public class l0_2 {
    /** The callbacks in the order added. */
    public final ArrayDeque<OnBackPressedCallback> b = new ArrayDeque<>();
    /** The callback of the back gesture in progress. */
    public OnBackPressedCallback c;

    public l0_2(Object fallback) {
    }

    /** Ends the back gesture in progress. */
    public void b() {
        c = null;
    }
}
