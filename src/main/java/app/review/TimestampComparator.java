/*
 * Orders ReviewItems by timeMillis through PayHelper.compareNullable, and every order value takes
 * the same path.
 */
package app.review;

import app.dream.support.PayHelper;

import java.util.Comparator;

public final class TimestampComparator implements Comparator {
    public final int order;

    public TimestampComparator(int order) {
        this.order = order;
    }

    public final int compare(Object object, Object object2) {
        switch (this.order) {
            case 0:
                // The second item's time is passed first, reversing the argument order given to
                // compareNullable.
                return PayHelper.compareNullable(((ReviewItem) object2).timeMillis, ((ReviewItem) object).timeMillis);
            default:
                return PayHelper.compareNullable(((ReviewItem) object2).timeMillis, ((ReviewItem) object).timeMillis);
        }
    }
}
