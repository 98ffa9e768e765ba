package app.dream;

import kotlin.Unit;

import cn.alravio.chenhua.ChenhuaPlaybackService;

import functions.Mapper;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * Every kind value ends in deleteReady for the artifact, so kind does not change the
 * effect. A null artifact throws NullPointerException first. Always returns Unit.
 */
public final class ServiceRunnableDispatcher implements Mapper {
    public final int kind;
    public final WakeStore host;

    public ServiceRunnableDispatcher(WakeStore host, int kind) {
        this.kind = kind;
        this.host = host;
    }

    @Override
    public final Object invoke(Object input) {
        int n = this.kind;
        Unit unit = Unit.INSTANCE;
        WakeStore wakeStore = this.host;
        MorningReadyArtifact artifact = (MorningReadyArtifact) input;
        switch (n) {
            case 0: {
                artifact.getClass();
                wakeStore.deleteReady(artifact);
                return unit;
            }
            default: {
                ThreadPoolExecutor threadPool = ChenhuaPlaybackService.playbackExecutor;
                artifact.getClass();
                wakeStore.deleteReady(artifact);
                return unit;
            }
        }
    }
}
