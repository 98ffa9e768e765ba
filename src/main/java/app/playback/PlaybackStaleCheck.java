/*
 * An Action that reports, as a Boolean, whether a playback dispatch for an epoch is stale. The
 * dispatch counts as current only when the service still tracks the epoch, the published session
 * carries that epoch, and the session's pickup claim is either absent or still active. Every other
 * case yields true.
 */
package app.playback;

import android.content.Context;

import functions.Action;
import app.dream.GenerationPickupClaim;
import app.dream.ScheduleStateStore;
import cn.alravio.chenhua.ChenhuaPlaybackService;

import java.util.concurrent.ThreadPoolExecutor;

public final class PlaybackStaleCheck implements Action {
    public final ChenhuaPlaybackService service;
    public final long targetId;

    public PlaybackStaleCheck(ChenhuaPlaybackService service, long targetId) {
        this.service = service;
        this.targetId = targetId;
    }

    @Override
    public final Object invoke() {
        ChenhuaPlaybackService service = this.service;
        long targetId = this.targetId;
        ThreadPoolExecutor threadPoolExecutor = ChenhuaPlaybackService.playbackExecutor;
        boolean tracking = service.isCurrentEpoch(targetId);
        boolean stale = true;
        if (tracking) {
            PlaybackSession current = (PlaybackSession) service.publishedSession.get();
            // A missing published session, or one from another epoch, leaves the result stale.
            if (current != null && current.epoch == targetId) {
                GenerationPickupClaim claim = current.pickupClaim;
                if (claim != null) {
                    Context applicationContext = service.getApplicationContext();
                    // Still current only while the dispatch keeps its pickup claim.
                    if (new ScheduleStateStore(applicationContext, 0).checkActiveClaim(claim)) {
                        stale = false;
                    }
                } else {
                    // A session without a pickup claim counts as current once the epoch matches.
                    stale = false;
                }
            }
        }
        return stale;
    }
}
