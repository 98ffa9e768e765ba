/*
 * Runnable that captures everything needed to start playback on the service and, when run,
 * forwards it to ChenhuaPlaybackService.runStartTask. This lets the start be posted for later
 * execution while keeping the same flag, artwork, session, work scope and pending-command holder.
 */
package app.playback;

import app.lang.Artwork;
import app.lang.BooleanFlag;
import cn.alravio.chenhua.ChenhuaPlaybackService;

public final class PlaybackStartTask implements Runnable {
    public final Artwork artwork;
    public final BooleanFlag flag;
    public final PendingCommandHolder pending;
    public final ManagedWorkScope session;
    public final PlaybackSession state;
    public final long startTime;
    public final ChenhuaPlaybackService service;

    public PlaybackStartTask(ChenhuaPlaybackService chenhuaPlaybackService, long startTime, BooleanFlag booleanFlag, Artwork artwork, PlaybackSession playbackSession, ManagedWorkScope managedWorkScope, PendingCommandHolder pendingCommandHolder) {
        this.service = chenhuaPlaybackService;
        this.startTime = startTime;
        this.flag = booleanFlag;
        this.artwork = artwork;
        this.state = playbackSession;
        this.session = managedWorkScope;
        this.pending = pendingCommandHolder;
    }

    @Override
    public final void run() {
        // This task always passes null as the third argument.
        ChenhuaPlaybackService.runStartTask(this.service, this.startTime, null, this.flag, this.artwork, this.state, this.session, this.pending);
    }
}
