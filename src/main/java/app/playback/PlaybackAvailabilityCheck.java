/*
 * Builds a PlaybackFinishObservation from the playback service's flags at the moment it is
 * invoked. It first decides whether playback really started, trusting mediaStarted and otherwise
 * the persisted record of the current run. It then derives the finish state and the flag values
 * from that answer.
 */
package app.playback;

import kotlin.jvm.internal.Intrinsics;
import android.content.Context;

import cn.alravio.chenhua.ChenhuaPlaybackService;

import app.dream.MorningRunRecord;
import app.dream.PlaybackState;
import app.dream.RunLogStore;
import app.dream.session.DreamSessionState;
import app.dream.session.DreamSessionStore;

import java.util.Objects;

public final class PlaybackAvailabilityCheck implements functions.Action {
    public final ChenhuaPlaybackService service;
    public final boolean forceBuild;

    public PlaybackAvailabilityCheck(ChenhuaPlaybackService chenhuaPlaybackService, boolean flag) {
        this.service = chenhuaPlaybackService;
        this.forceBuild = flag;
    }

    @Override
    public final Object invoke() {
        boolean started;
        ChenhuaPlaybackService service = this.service;
        // If mediaStarted is false, a run only counts as started when it was prepared, has a
        // non-blank run id and its stored record has a positive playbackStartedAtMillis.
        if (!service.mediaStarted) {
            if (service.playbackPrepared && !app.text.StringUtils.isBlank(service.currentRunId)) {
                // Mode dream reads the dream session store; every other mode, including null,
                // reads the morning run log.
                if (Intrinsics.areEqual(service.currentMode, "dream")) {
                    Context applicationContext = service.getApplicationContext();
                    Context context = Objects.requireNonNull(applicationContext);
                    DreamSessionState record = new DreamSessionStore(context).findById(service.currentRunId);
                    if (record != null && record.playbackStartedAtMillis > 0) {
                        started = true;
                    } else {
                        started = false;
                    }
                } else {
                    Context applicationContext2 = service.getApplicationContext();
                    Context context2 = Objects.requireNonNull(applicationContext2);
                    MorningRunRecord record2 = new RunLogStore(context2).findByRunId(service.currentRunId);
                    if (record2 != null && record2.playbackStartedAtMillis > 0) {
                        started = true;
                    } else {
                        started = false;
                    }
                }
            } else {
                started = false;
            }
        } else {
            started = true;
        }
        long currentTimeMillis = System.currentTimeMillis();
        // failureRecorded or not started gives ERROR; otherwise endPositionConfirmed picks
        // COMPLETED over INTERRUPTED. For example, a started run with no failure and no confirmed
        // end gives INTERRUPTED.
        PlaybackState state = !service.failureRecorded && started ? service.endPositionConfirmed ? PlaybackState.COMPLETED : PlaybackState.INTERRUPTED : PlaybackState.ERROR;
        // The mainline and fallback flags are forced false when not started, while the last flag
        // is also true when forceBuild or closeoutMode is set.
        return new PlaybackFinishObservation(currentTimeMillis, state, started, started && service.mainlinePlayed, started && service.fallbackActive, started || this.forceBuild || service.closeoutMode);
    }
}
