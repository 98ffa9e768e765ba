/*
 * Packs three playback-service steps into one no-argument Action chosen by kind, with the four
 * Object slots meaning different things for each kind. The caller must put the right types in the
 * right slots, or the casts in invoke fail. Kind 1 returns Unit, kind 2 returns whatever
 * validateMorningArtifact gives, and any kind other than 1 or 2 runs the rejected-session step.
 */
package morning;

import app.dream.MorningReadyArtifact;
import app.dream.MorningTalkState;
import app.dream.RunLogStore;
import app.dream.WakeStore;
import app.dream.session.DreamSessionState;
import app.dream.session.DreamSessionStore;
import app.morning.MorningHub;
import app.playback.PlaybackSession;
import app.playback.RoutineSnapshot;
import app.review.TaskAction;
import cn.alravio.chenhua.ChenhuaPlaybackService;
import functions.Action;
import kotlin.Unit;

/**
 * Ready-artifact steps of the playback service, by kind: 1 rewrites the morning talk state from the
 * ready artifact, 2 checks the morning ready artifact of a run (null or the rejection reason), 3
 * marks a dream session whose ready artifact was rejected.
 */
public final class ArtifactTask implements Action {
    /**
     * Slot roles: first is the MorningHub for kind 1 and the service otherwise. second is the
     * artifact or the session. third is unused by kind 1, the WakeStore for kind 2, and the
     * DreamSessionStore otherwise. fourth is the snapshot, the run id or the session state.
     */
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;
    public final int kind;

    public ArtifactTask(Object first, Object second, Object third, Object fourth, int kind) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 1: {
                MorningHub stateStore = (MorningHub) first;
                MorningReadyArtifact artifact = (MorningReadyArtifact) second;
                // A null snapshot keeps the stored voice id. The summaries always come from the
                // current state, and only the audio path, target duration and snapshot JSON come
                // from the artifact.
                RoutineSnapshot snapshot = (RoutineSnapshot) fourth;
                MorningTalkState current = stateStore.loadTalkState();
                stateStore.markReady(current.scriptSummary, current.contextSummary,
                        snapshot != null ? snapshot.voiceId : current.voiceId, artifact.audioPath,
                        artifact.targetPlaybackMillis, artifact.snapshotJson);
                return Unit.INSTANCE;
            }
            case 2: {
                ChenhuaPlaybackService service = (ChenhuaPlaybackService) first;
                String runId = (String) fourth;
                // The same run id is used both to load the ready artifact and to find the run log,
                // through a new RunLogStore made on each call.
                return service.validateMorningArtifact((PlaybackSession) second, ((WakeStore) third).loadReady(runId),
                        new RunLogStore(service.getApplicationContext()).findByRunId(runId));
            }
            default: {
                ChenhuaPlaybackService service = (ChenhuaPlaybackService) first;
                return service.publishIfActive((PlaybackSession) second,
                        new TaskAction((DreamSessionStore) third, (DreamSessionState) fourth, "playback_pickup_failed", 9));
            }
        }
    }
}
