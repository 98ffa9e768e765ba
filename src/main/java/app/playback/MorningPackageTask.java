/*
 * Deferred action that asks the network session to refresh, passing a reason tag fixed by step,
 * and returns Unit.
 */
package app.playback;

import app.dream.NetworkSession;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class MorningPackageTask implements functions.Action {
    public final NetworkSession repository;
    public final int step;

    public MorningPackageTask(NetworkSession networkSession, int step) {
        this.step = step;
        repository = networkSession;
    }

    @Override
    public final Object invoke() {
        // Steps 0 to 4 map to dream_package, morning_package_fetch, morning_routine_context,
        // morning_routine_sync and morning_package_submit; any other value, negative ones
        // included, sends morning_package_expedite.
        switch (this.step) {
            case 0:
                this.repository.refreshNetwork("dream_package");
                break;
            case 1:
                this.repository.refreshNetwork("morning_package_fetch");
                break;
            case 2:
                this.repository.refreshNetwork("morning_routine_context");
                break;
            case 3:
                this.repository.refreshNetwork("morning_routine_sync");
                break;
            case 4:
                this.repository.refreshNetwork("morning_package_submit");
                break;
            default:
                this.repository.refreshNetwork("morning_package_expedite");
                break;
        }
        return Unit.INSTANCE;
    }
}
