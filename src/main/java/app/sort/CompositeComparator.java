/*
 * Compares two objects by a sequence of extracted keys, like a multi-column sort: the first
 * extractor giving a nonzero result decides, and later ones only break ties.
 */
package app.sort;

import app.dream.support.PayHelper;

import functions.Mapper;

import java.util.Comparator;

public final class CompositeComparator implements Comparator {
    public final Mapper[] extractors;

    public CompositeComparator(Mapper[] mapperArr) {
        this.extractors = mapperArr;
    }

    @Override // java.util.Comparator
    public final int compare(Object obj, Object obj2) {
        for (Mapper mapper : this.extractors) {
            int compareNullable = PayHelper.compareNullable((Comparable) mapper.invoke(obj), (Comparable) mapper.invoke(obj2));
            if (compareNullable != 0) {
                return compareNullable;
            }
        }
        // All keys equal, or an empty extractor array, make the objects rank as equal.
        return 0;
    }
}
