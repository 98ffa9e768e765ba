/*
 * State transform that marks a dream session as failed, unless this caller no longer owns the
 * claim or playback is already due; in those cases the input state is returned untouched. The
 * constructor captures everything both guard checks and the failure record need, so invoke depends
 * only on the state passed in and these captured values.
 */
package app.playback;

import app.dream.GenerationPickupClaim;
import app.dream.WakeStore;
import app.dream.session.DreamSessionState;
import app.dream.session.DreamSessionStatus;
import app.dream.session.DreamSessionStore;
import functions.Mapper;

public final class FailedStateUpdater implements Mapper {
   public final String chineseName;
   public final long startedAtMillis;
   public final long failedAtMillis;
   public final String failureReason;
   public final String failureDetail;
   public final PickupMode pickupMode;
   public final DreamPreparer preparer;
   public final String claimKey;
   public final long claimEpoch;
   public final GenerationPickupClaim pickupClaim;
   public final DreamSessionStore sessionStore;
   public final WakeStore wakeStore;

   public FailedStateUpdater(String chineseName, long startedAtMillis, long failedAtMillis, String failureReason, String failureDetail, PickupMode pickupMode, DreamPreparer preparer, String claimKey, long claimEpoch, GenerationPickupClaim pickupClaim, DreamSessionStore sessionStore, WakeStore wakeStore) {
      this.chineseName = chineseName;
      this.startedAtMillis = startedAtMillis;
      this.failedAtMillis = failedAtMillis;
      this.failureReason = failureReason;
      this.failureDetail = failureDetail;
      this.pickupMode = pickupMode;
      this.preparer = preparer;
      this.claimKey = claimKey;
      this.claimEpoch = claimEpoch;
      this.pickupClaim = pickupClaim;
      this.sessionStore = sessionStore;
      this.wakeStore = wakeStore;
   }

   @Override
   public final Object invoke(Object input) {
      DreamSessionState state = (DreamSessionState) input;
      state.getClass();
      // Ownership is checked before the due check; either guard short-circuits and leaves the
      // state as it is.
      if (DreamPreparer.isOwnershipLost(this.pickupMode, this.preparer, this.claimKey, this.claimEpoch, this.pickupClaim, this.sessionStore)) {
         return state;
      } else if (DreamPreparer.isPlaybackDue(this.preparer, this.claimKey, this.claimEpoch, this.wakeStore, state)) {
         return state;
      } else {
         long prepStartedAt = state.prepStartedAtMillis;
         Long knownStart = prepStartedAt;
         // A non-positive recorded start counts as unknown: with prepStartedAtMillis 0 the
         // captured startedAtMillis is used, while with 1700 the state's own value is kept.
         if (prepStartedAt <= 0L) {
            knownStart = null;
         }

         long startedAt;
         if (knownStart != null) {
            startedAt = knownStart;
         } else {
            startedAt = this.startedAtMillis;
         }

         String reason = this.failureReason;
         // A null failureReason throws here, and only on the path that actually records a failure.
         reason.getClass();
         // failedAtMillis fills two timestamp slots and the reason fills two text slots of the
         // copy, alongside FAILED status and chineseName.
         return DreamSessionState.copy(state, null, 0L, DreamSessionStatus.FAILED, 0L, false, null, null, this.chineseName, null, null, null, 0L, 0L, 0L, null, null, null,
               null, null, null, null, null, startedAt, this.failedAtMillis, this.failedAtMillis, reason, reason, this.failureDetail, null, null, 0L, 0L, null, null, null, null, 0L,
               null, null, null, 0L, null, 0L, 0L, false, 0L, -931139849, 65533);
      }
   }
}
