/*
 * Runs one resumed dream pickup: it confirms through the policy that the claim may still resume,
 * encodes the pending raw audio file for the segment's session using the claim's epoch, then
 * packages and completes the pickup as one step with rollback. The pending holder is cleared once
 * encoding returns, so one holder's raw file is encoded at most once. The many string fields are
 * carried through unchanged into PackageAudioTask and DreamPickup.
 */
package app.dream;

import app.dream.session.DreamSessionState;
import app.dream.session.DreamSessionStore;
import app.prep.PreparationUtils;
import java.io.File;
import java.util.ArrayList;
import java.util.Map;

public final class PickupJob implements functions.Action {
    public final DreamPickup2 policy;
    public final DreamSessionStore request;
    public final DreamSessionState segment;
    public final ScheduleStateStore state;
    public final GenerationPickupClaim claim;
    public final AudioCacheManager store;
    public final app.lang.Artwork pending;
    public final WakeStore progress;

    public final String sessionId;
    public final String userId;

    public final String partLabel;
    public final ArrayList parts;

    public final String format;
    public final PickupTrigger settings;

    public final String etag;
    public final String codec;

    public final Map metadata;
    public final String deviceId;

    public final String appVersion;
    public final String locale;

    public final String region;
    public final String buildId;

    public PickupJob(DreamPickup2 policy, DreamSessionStore request, DreamSessionState segment, ScheduleStateStore state, GenerationPickupClaim claim, AudioCacheManager store, app.lang.Artwork pending, WakeStore progress, String sessionId, String userId, String partLabel, ArrayList parts, String format, PickupTrigger settings, String etag, String codec, Map metadata, String deviceId, String appVersion, String locale, String region, String buildId) {
        this.policy = policy;
        this.request = request;
        this.segment = segment;

        this.state = state;
        this.claim = claim;
        this.store = store;

        this.pending = pending;
        this.progress = progress;
        this.sessionId = sessionId;

        this.userId = userId;
        this.partLabel = partLabel;
        this.parts = parts;

        this.format = format;
        this.settings = settings;
        this.etag = etag;

        this.codec = codec;
        this.metadata = metadata;
        this.deviceId = deviceId;

        this.appVersion = appVersion;
        this.locale = locale;
        this.region = region;

        this.buildId = buildId;
    }

    @Override
    public final Object invoke() {
        DreamPickup2 policy = this.policy;
        DreamSessionStore request = this.request;
        DreamSessionState segment = this.segment;
        ScheduleStateStore state = this.state;
        GenerationPickupClaim claim = this.claim;
        // If the policy no longer accepts this request, segment, state and claim, nothing is
        // encoded and null is returned instead of Unit.
        if (!policy.canResume(request, segment, state, claim)) {
            z5.d1_2.a("dream_pickup_owner_changed");
            return null;
        }

        String segmentSessionId = segment.sessionId;
        app.lang.Artwork pending = this.pending;
        Object value = pending.value;
        // A null pending value also ends the job with null before any encoding.
        if (value == null) {
            z5.d1_2.a("Required value was null.");
            return null;
        }

        File file = (File) value;
        long epoch = claim.epoch;
        // Encoding is keyed by segment.sessionId, while the packaging task below gets
        // this.sessionId.
        File encodedFile = store.encodeDreamAudio(segmentSessionId, file, epoch);
        // Cleared only after encodeDreamAudio returns; if encoding throws, the raw file stays in
        // the holder.
        pending.value = null;

        WakeStore progress = this.progress;
        String sessionId = this.sessionId;
        String userId = this.userId;
        PickupTrigger settings = this.settings;
        PackageAudioTask task = new PackageAudioTask(progress, segment, sessionId, userId, partLabel, encodedFile, parts, format, settings);
        DreamPickup dreamPickup = new DreamPickup(policy, segment, request,  encodedFile, etag, codec, metadata, deviceId, appVersion, locale, region, buildId, sessionId, userId, settings);
        // runWithRollback receives the packaging task, the pickup completion and a
        // PlaybackDispatcher over the same WakeStore; Unit is returned once it completes.
        PreparationUtils.runWithRollback(task, dreamPickup, new PlaybackDispatcher(progress, 0));
        return kotlin.Unit.INSTANCE;
    }
}
