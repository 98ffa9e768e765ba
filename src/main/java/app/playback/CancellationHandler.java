/*
 * A Mapper that cancels the held CancellationSignal each time it is invoked, ignores the Throwable
 * it receives, and returns Unit.
 */
package app.playback;

import android.os.CancellationSignal;

import kotlin.Unit;

public final class CancellationHandler implements functions.Mapper {
    public final CancellationSignal $signal;

    public CancellationHandler(CancellationSignal cancellationSignal) {
        this.$signal = cancellationSignal;
    }

    @Override // functions.Mapper
    public final Object invoke(Object obj) {
        Throwable cause = (Throwable) obj;
        this.$signal.cancel();
        return Unit.INSTANCE;
    }
}
