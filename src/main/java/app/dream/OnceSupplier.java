package app.dream;

import java.util.concurrent.atomic.AtomicBoolean;

import q5.a_2;

/**
 * 持有一个 q5.a_2 以及它是否已启动的标记。
 */
public final class OnceSupplier {
    public final a_2 supplier;
    public final AtomicBoolean started;

    /**
     * started begins false and is separate from supplier, which this class never calls.
     */
    public OnceSupplier(a_2 supplier) {
        this.supplier = supplier;
        this.started = new AtomicBoolean(false);
    }
}
