/*
 * Computes a value once, on first use, and caches it, with double-checked locking. cachedValue
 * holds g.a until the initializer has run. getValue reads that volatile field without a lock on
 * the fast path and takes the lock only when the value is still g.a.
 */
package app.tuple;

import java.io.Serializable;

import app.tuple.g;

import functions.Action;

/**
 * Computes a value once, on first use, and caches it.
 */
public final class LazyValue<T> implements Serializable {

    public Action initializer;

    public volatile Object cachedValue;

    public final Object lock;

    public LazyValue(Action initializer) {
        this.initializer = initializer;
        this.cachedValue = g.a;
        this.lock = this;
    }

    @SuppressWarnings("unchecked")
    public final T getValue() {
        // Reading the volatile field once into a local keeps the check and the return consistent
        // with each other.
        Object tempValue = cachedValue;
        if (tempValue != g.a) {
            return (T) tempValue;
        }
        Object value;
        synchronized (lock) {
            value = cachedValue;
            // The second check under the lock means two racing threads run the initializer only
            // once.
            if (value == g.a) {
                value = initializer.invoke();
                cachedValue = value;
                // The initializer is dropped once its result is stored and is never used again.
                this.initializer = null;
            }
        }
        return (T) value;
    }

    @Override
    public final String toString() {
        // Reading cachedValue directly lets toString report an uncomputed value without forcing
        // initialization.
        return cachedValue != g.a
                ? String.valueOf(getValue())
                : "Lazy value not initialized yet.";
    }
}
