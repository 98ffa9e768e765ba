/*
 * Mapper that returns, as a Boolean, whether its argument is an HttpException. FIRST and SECOND
 * are shared instances of kinds 0 and 1.
 */
package commerce;

import app.dream.HttpException;
import functions.Mapper;

public final class PurchaseRecordFilter implements Mapper {
    public static final PurchaseRecordFilter FIRST = new PurchaseRecordFilter(0);
    public static final PurchaseRecordFilter SECOND = new PurchaseRecordFilter(1);
    public final int kind;

    public PurchaseRecordFilter(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object obj) {
        // Every kind applies the same test; null yields false because instanceof rejects it.
        switch (kind) {
        	case 0:
        		return obj instanceof HttpException;
        	default:
        		return obj instanceof HttpException;
        }
    }
}
