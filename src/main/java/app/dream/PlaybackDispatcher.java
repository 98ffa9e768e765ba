/*
 * Adapts WakeStore.deleteDreamReady to the one-argument Mapper shape, so a ready artifact can be
 * discarded wherever a callback is expected.
 */
package app.dream;

import cn.alravio.chenhua.ChenhuaPlaybackService;

import java.util.concurrent.ThreadPoolExecutor;

import functions.Mapper;
import kotlin.Unit;

/**
 * Every variant behaves the same: it forwards the ready artifact to WakeStore.deleteDreamReady and returns
 * Unit.
 */
public final class PlaybackDispatcher implements Mapper {
    /**
     * Chooses one of three branches; values other than 0 and 1 take the default branch.
     */
    public final int variant;
    /**
     * Store that receives each artifact passed to invoke, fixed at construction.
     */
    public final WakeStore dispatcher;

    public PlaybackDispatcher(WakeStore dispatcher, int variant) {
        this.variant = variant;
        this.dispatcher = dispatcher;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.variant) {
            case 0:
                DreamReadyArtifact readyArtifact = (DreamReadyArtifact) obj;
                // getClass() throws NullPointerException on a null artifact before the store is
                // called; every branch makes the same check.
                readyArtifact.getClass();
                this.dispatcher.deleteDreamReady(readyArtifact);
                return Unit.INSTANCE;
            case 1:
                ThreadPoolExecutor threadPoolExecutor = ChenhuaPlaybackService.playbackExecutor;
                DreamReadyArtifact serviceArtifact = (DreamReadyArtifact) obj;
                serviceArtifact.getClass();
                this.dispatcher.deleteDreamReady(serviceArtifact);
                return Unit.INSTANCE;
            default:
                DreamReadyArtifact fallbackArtifact = (DreamReadyArtifact) obj;
                fallbackArtifact.getClass();
                this.dispatcher.deleteDreamReady(fallbackArtifact);
                return Unit.INSTANCE;
        }
    }
}
