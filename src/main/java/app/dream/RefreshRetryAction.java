/*
 * Zero-argument Action wrapping one of two budget calls on a NetworkSession over a start and end
 * time. invoke either returns the remaining budget or runs ensureRefreshBudget.
 */
package app.dream;

import functions.Action;
import r5.FunctionReferenceBase;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;

public final class RefreshRetryAction extends FunctionReferenceBase implements Action {
    public final int kind;
    public final NetworkSession gate;
    public final long startTime;
    public final long endTime;

    /**
     * The caller chooses kind; the base class receives the descriptor naming checkRefresh.
     */
    public RefreshRetryAction(NetworkSession gate, long startTime, long endTime, int kind) {
        super(0, Intrinsics.Kotlin.class, "checkRefresh", "refreshForRetry$checkRefresh(Lcn/alravio/chenhua/generation/ForegroundNetworkGate;JJ)V");
        this.kind = kind;
        this.gate = gate;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    @Override
    public final Object invoke() {
        // Kind 0 returns NetworkSession.remainingBudgetMs, and every other kind calls
        // ensureRefreshBudget and returns Unit.INSTANCE. Both calls receive start, end, then the
        // session.
        int i = this.kind;
        Unit unit = Unit.INSTANCE;
        long end = this.endTime;
        long start = this.startTime;
        NetworkSession networkSession = this.gate;
        switch (i) {
            case 0:
                return NetworkSession.remainingBudgetMs(start, end, networkSession);
            case 1:
                NetworkSession.ensureRefreshBudget(start, end, networkSession);
                return unit;
            default:
                NetworkSession.ensureRefreshBudget(start, end, networkSession);
                return unit;
        }
    }

    /**
     * Always sets kind 0, so invoke on an action built here returns the remaining budget.
     */
    public RefreshRetryAction(long startTime, long endTime, NetworkSession gate) {
        super(0, Intrinsics.Kotlin.class, "remaining", "refreshForRetry$remaining(JJLcn/alravio/chenhua/generation/ForegroundNetworkGate;)J");
        this.kind = 0;
        this.startTime = startTime;
        this.endTime = endTime;
        this.gate = gate;
    }
}
