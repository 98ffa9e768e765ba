/*
 * Implements a one-argument Mapper that acts on an owner l0_2 in one of two ways chosen by kind.
 * Kind 0 searches the owner's deque from its end for the most recent enabled record, calls
 * owner.b() if a current record was already set, then stores the found record as current; that
 * record may be null. Other kinds repeat the search only while no record is current, and leave the
 * owner unchanged.
 */
package androidx.activity;

import kotlin.collections.ArrayDeque;
import functions.Mapper;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

import java.util.ListIterator;

public final class e0_2 extends Lambda implements Mapper {
    /**
     * Chooses the branch in invoke.
     */
    public final int b;
    /**
     * Owner whose deque b is searched and whose current record c is read and replaced.
     */
    public final l0_2 c;

    public e0_2(l0_2 owner, int kind) {
        super(1);
        this.b = kind;
        this.c = owner;
    }

    @Override
    public final Object invoke(Object arg) {
        int kind = this.b;
        Unit unit = Unit.INSTANCE;
        Object record = null;
        l0_2 owner = this.c;
        switch (kind) {
            case 0: {
                ((c_2) arg).getClass();
                ArrayDeque entries = owner.b;
                // Starting the iterator at size() walks backward, so for [A enabled, B disabled]
                // the result is A.
                ListIterator iterator = entries.listIterator(entries.size());
                while (iterator.hasPrevious()) {
                    Object previous = iterator.previous();
                    if (((androidx.fragment.app.c0_2) previous).isEnabled()) {
                        record = previous;
                        break;
                    }
                }
                androidx.fragment.app.c0_2 fragmentRecord = (androidx.fragment.app.c0_2) record;
                // Runs owner.b() on the old current record before it is replaced.
                if (owner.c != null) {
                    owner.b();
                }
                owner.c = fragmentRecord;
                return unit;
            }
            default: {
                ((c_2) arg).getClass();
                if (owner.c == null) {
                    ArrayDeque entries = owner.b;
                    ListIterator iterator = entries.listIterator(entries.size());
                    while (iterator.hasPrevious()) {
                        Object previous = iterator.previous();
                        if (((androidx.fragment.app.c0_2) previous).isEnabled()) {
                            record = previous;
                            break;
                        }
                    }
                    androidx.fragment.app.c0_2 fragmentRecord = (androidx.fragment.app.c0_2) record;
                    return unit;
                }
                return unit;
            }
        }
    }
}
