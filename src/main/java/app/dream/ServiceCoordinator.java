/*
 * Bundles six collaborators passed in with the shared CloseableLruCache.instance, which is always
 * taken from that static field rather than from a parameter. errorSink is accepted as an
 * ItemMapper but stored as a plain Mapper. The class only stores these references and has no
 * behavior of its own.
 */
package app.dream;

import app.briefing.DispatchFunction;
import functions.CoroutineBody;
import functions.Mapper;

public final class ServiceCoordinator {
    public final PackageAudioMixProfile stateStore;
    public final AudioPhaseGuard scheduler;
    public final DispatchFunction metrics;
    public final CoroutineBody resultSink;
    public final Mapper errorSink;
    public final PackageBgmKey retryPolicy;
    public final CloseableLruCache defaultClock;

    public ServiceCoordinator(PackageAudioMixProfile stateStore,
                              AudioPhaseGuard scheduler,
                              DispatchFunction metrics,
                              CoroutineBody resultSink,
                              ItemMapper errorSink,
                              PackageBgmKey retryPolicy) {
        CloseableLruCache defaultClock = CloseableLruCache.instance;
        this.stateStore = stateStore;
        this.scheduler = scheduler;
        this.metrics = metrics;
        this.resultSink = resultSink;
        this.errorSink = errorSink;
        this.retryPolicy = retryPolicy;
        this.defaultClock = defaultClock;
    }

}
