/*
 * Runs a rescue step for one dream session, but only while the stored session still matches the
 * snapshot captured when the task was built. invoke checks the deadline on store, reloads the
 * session from index by id, and gives up with a log entry and a null result if any identity field
 * differs. Otherwise it gets the target audio File from paths. It then passes a
 * PartPreparationTask, a DreamRescueCommit and a PlaybackDispatcher to
 * PreparationUtils.runWithRollback and returns what that yields.
 */
package app.playback;

import app.config.ClipEntry;
import functions.Action;
import app.dream.AudioCacheManager;
import app.dream.CloudDreamResult;
import app.dream.GeneratedScript;
import app.dream.GenerationPickupClaim;
import app.dream.PartPreparationTask;
import app.dream.PickupTrigger;
import app.dream.PlaybackDeadline;
import app.dream.PlaybackDispatcher;
import app.dream.ScheduleStateStore;
import app.dream.WakeStore;
import app.dream.session.DreamSessionState;
import app.dream.session.DreamSessionStore;
import app.logging.Logger;
import app.prep.PreparationUtils;
import app.voice.BgmEntry;
import app.voice.VoicePreset;

import cn.alravio.chenhua.ChenhuaPlaybackService;

import java.io.File;
import java.util.concurrent.ThreadPoolExecutor;

public final class DreamRescueTask implements Action {
    public final PlaybackDeadline store;
    public final DreamSessionStore index;
    public final DreamSessionState snapshot;
    public final AudioCacheManager paths;
    public final File directory;
    public final GenerationPickupClaim checkpoint;
    public final WakeStore session;
    public final GeneratedScript clock;
    public final CloudDreamResult resolver;
    public final String tag;
    public final PickupTrigger options;
    public final ScheduleStateStore listener;
    public final VoicePreset callback;
    public final BgmEntry sink;
    public final ClipEntry limiter;
    /**
     * Only passed through to DreamRescueCommit; nothing else in this class reads it.
     */
    public final long delayMillis;

    public DreamRescueTask(PlaybackDeadline store, DreamSessionStore index, DreamSessionState snapshot, AudioCacheManager paths, File directory, GenerationPickupClaim checkpoint, WakeStore session, GeneratedScript clock, CloudDreamResult resolver, String tag, PickupTrigger options, ScheduleStateStore listener, VoicePreset callback, BgmEntry sink, ClipEntry limiter, long delayMillis) {
        this.store = store;
        this.index = index;
        this.snapshot = snapshot;
        this.paths = paths;
        this.directory = directory;
        this.checkpoint = checkpoint;
        this.session = session;
        this.clock = clock;
        this.resolver = resolver;
        this.tag = tag;
        this.options = options;
        this.listener = listener;
        this.callback = callback;
        this.sink = sink;
        this.limiter = limiter;
        this.delayMillis = delayMillis;
    }

    @Override
    public Object invoke() {
        ThreadPoolExecutor executor = ChenhuaPlaybackService.playbackExecutor;
        // Runs before any lookup, so whatever checkDeadline does on an expired deadline happens
        // before any storage or file work.
        store.checkDeadline();
        DreamSessionState state = index.findById(snapshot.sessionId);
        // The snapshot is stale if the session is absent or superseded, or if its target time,
        // script job id, config JSON or operation epoch changed. The stored state's scriptJobId
        // and configJson are dereferenced here, so they must be non-null.
        if (state == null || state.superseded || state.targetPlaybackMillis != snapshot.targetPlaybackMillis || !state.scriptJobId.equals(snapshot.scriptJobId) || !state.configJson.equals(snapshot.configJson) || state.operationEpoch != snapshot.operationEpoch) {
            Logger.log("dream_rescue_identity_changed_before_promote");
            return null;
        }
        // The checkpoint epoch is part of the request, which ties the file to the same epoch the
        // commit step receives.
        File file = paths.encodeDreamAudio(snapshot.sessionId, directory, checkpoint.epoch);
        return PreparationUtils.runWithRollback(new PartPreparationTask(session, snapshot, clock, resolver, file, tag, options), new DreamRescueCommit(listener, checkpoint, index, snapshot, file, callback, sink, limiter, delayMillis, clock, resolver, options), new PlaybackDispatcher(session, 1));
    }
}
