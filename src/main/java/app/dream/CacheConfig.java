package app.dream;

import android.os.Handler;
import android.os.Looper;

import functions.Action;
import functions.Mapper;

import kotlin.Unit;

/**
 * Small constant functions, told apart by kind: 0 an unlimited budget (Long.MAX_VALUE), 1 a
 * cancel signal that never fires (false), 6 a main-thread Handler (a lazy initializer); every
 * other kind does nothing (Unit), with or without an argument.
 */
public final class CacheConfig implements Action, Mapper {
    public final int kind;

    public CacheConfig(int kind) {
        this.kind = kind;
    }

    @Override
    public Object invoke() {
        switch (kind) {
            case 0:
                return Long.MAX_VALUE;
            case 1:
                return Boolean.FALSE;
            case 6:
                return new Handler(Looper.getMainLooper());
            default:
                return Unit.INSTANCE;
        }
    }

    @Override
    public Object invoke(Object arg) {
        return invoke();
    }
}
