package androidx.fragment.app;

import kotlin.NoWhenBranchMatchedException;

/** A when without a matching branch (the int argument is unused). */
public final class t_2 extends NoWhenBranchMatchedException {
    public t_2() {
    }

    public t_2(int unused) {
    }
}
