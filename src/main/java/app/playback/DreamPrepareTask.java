/*
 * An action that copies a dream session's cached audio into place, after checking that this
 * preparation still owns the session. It throws GenerationException in these cases: the deadline
 * has passed, ownership was lost, the session no longer exists, or the stored session has moved
 * on. Otherwise it copies the audio for the claim's epoch, records the file in the shared Artwork
 * holder, and returns it.
 */
package app.playback;

import java.io.File;

import app.dream.AudioCacheManager;
import app.dream.GenerationException;
import app.dream.GenerationPickupClaim;
import app.dream.session.DreamSessionState;
import app.dream.session.DreamSessionStore;
import app.lang.Artwork;

public final class DreamPrepareTask implements functions.Action {
    public final long deadlineMillis;
    public final DreamSessionStore store;
    public final String sessionId;
    public final DreamPreparer preparer;
    public final DreamSessionState sessionState;
    public final AudioCacheManager cacheManager;
    public final File cacheFile;
    public final GenerationPickupClaim claim;
    public final Artwork artwork;
    public final PickupMode pickupMode;
    public final GenerationPickupClaim ownerClaim;

    @Override // functions.Action
    public final Object invoke() {
        // The deadline is tested before the ownership lookup. An expired task therefore fails
        // without querying ownership.
        if (System.currentTimeMillis() >= this.deadlineMillis || DreamPreparer.isOwnershipLost(this.pickupMode, this.preparer, this.sessionId, this.deadlineMillis, this.ownerClaim, this.store)) {
            throw new GenerationException("prepare_timeout: dream finalization claim superseded", null);
        }
        DreamSessionState findById = this.store.findById(this.sessionId);
        if (findById == null) {
            throw new GenerationException("prepare_timeout: dream session disappeared", null);
        }
        // Any of these conditions means another path owns playback: the service can no longer run,
        // the session was superseded or re-created under a different operationEpoch, or mainline
        // failure, rescue or playback start already has a positive timestamp.
        if (!this.preparer.service.canRun() || findById.superseded || findById.operationEpoch != this.sessionState.operationEpoch || findById.mainlineFailureAtMillis > 0 || findById.rescueStartedAtMillis > 0 || findById.playbackStartedAtMillis > 0) {
            throw new GenerationException("prepare_timeout: dream playback owner already active", null);
        }
        File copyDreamAudio = this.cacheManager.copyDreamAudio(this.sessionId, this.cacheFile, this.claim.epoch);
        // The copied file is published through the shared Artwork holder as well as returned, so
        // other holders of that Artwork see it.
        this.artwork.value = copyDreamAudio;
        return copyDreamAudio;
    }

    public DreamPrepareTask(long deadlineMillis, DreamSessionStore store, String sessionId, DreamPreparer preparer, DreamSessionState sessionState, AudioCacheManager cacheManager, File cacheFile, GenerationPickupClaim claim, Artwork artwork, PickupMode pickupMode, GenerationPickupClaim ownerClaim) {
        this.deadlineMillis = deadlineMillis;
        this.store = store;
        this.sessionId = sessionId;
        this.preparer = preparer;
        this.sessionState = sessionState;
        this.cacheManager = cacheManager;
        this.cacheFile = cacheFile;
        this.claim = claim;
        this.artwork = artwork;
        this.pickupMode = pickupMode;
        this.ownerClaim = ownerClaim;
    }
}
