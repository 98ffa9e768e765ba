/*
 * Orders objects in one of two modes chosen at construction. Mode 0 casts the delegate to
 * SortComparator, both arguments must be File objects, and a tie is broken by passing the two
 * names to compareNullable in swapped order, which reverses that order. Any other mode treats the
 * delegate as a Mapper and compares the Comparable keys it returns.
 */
package app.dream;

import functions.Mapper;
import app.dream.support.PayHelper;

import java.io.File;
import java.util.Comparator;

public final class KeyedComparator implements Comparator {
    public final int mode;
    public final Object delegate;

    public KeyedComparator(int mode, Object delegate) {
        this.mode = mode;
        this.delegate = delegate;
    }

    @Override // java.util.Comparator
    public final int compare(Object obj, Object obj2) {
        switch (this.mode) {
            case 0:
                Object obj3 = this.delegate;
                int compare = ((SortComparator) obj3).compare(obj, obj2);
                return compare == 0 ? PayHelper.compareNullable(((File) obj2).getName(), ((File) obj).getName()) : compare;
            default:
                Mapper mapper = (Mapper) this.delegate;
                Comparable comparable = (Comparable) mapper.invoke(obj);
                Comparable comparable2 = (Comparable) mapper.invoke(obj2);
                return PayHelper.compareNullable(comparable, comparable2);
        }
    }
}
