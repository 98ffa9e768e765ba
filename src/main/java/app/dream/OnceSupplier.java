/*
 * Pairs an Action with a started flag that begins false. Callers decide when to invoke the action
 * and when to set the flag.
 */
package app.dream;

import java.util.concurrent.atomic.AtomicBoolean;

import functions.Action;

/**
 * 持有一个 functions.Action 以及它是否已启动的标记。
 */
public final class OnceSupplier {
    public final Action supplier;
    public final AtomicBoolean started;

    public OnceSupplier(Action supplier) {
        this.supplier = supplier;
        this.started = new AtomicBoolean(false);
    }
}
