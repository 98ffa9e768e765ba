/*
 * Packages one call to the playback service's onPlayerPrepared as a deferred Action, passing the
 * captured timestamp, player, auto-play flag, job claim and playback session. The arguments are
 * fixed at construction, invoking calls the service once and returns Unit, and invoking again
 * repeats the same call with the same objects.
 */
package app.playback;

import android.media.MediaPlayer;

import cn.alravio.chenhua.ChenhuaPlaybackService;

import java.util.concurrent.ThreadPoolExecutor;

import app.dream.GenerationPickupClaim;
import functions.Action;

public final class PlaybackStopTask implements Action {
    public final MediaPlayer player;
    public final boolean autoPlay;
    public final GenerationPickupClaim job;
    public final PlaybackSession state;
    public final ChenhuaPlaybackService service;
    public final long timestamp;

    public PlaybackStopTask(ChenhuaPlaybackService chenhuaPlaybackService, long j3, MediaPlayer mediaPlayer, boolean z3, GenerationPickupClaim generationPickupClaim, PlaybackSession playbackSession) {
        this.service = chenhuaPlaybackService;
        this.timestamp = j3;
        this.player = mediaPlayer;
        this.autoPlay = z3;
        this.job = generationPickupClaim;
        this.state = playbackSession;
    }

    @Override
    public final Object invoke() {
        ThreadPoolExecutor threadPoolExecutor = ChenhuaPlaybackService.playbackExecutor;
        this.service.onPlayerPrepared(this.timestamp, this.player, this.autoPlay, this.job, this.state);
        return kotlin.Unit.INSTANCE;
    }
}
