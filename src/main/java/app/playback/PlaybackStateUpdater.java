/*
 * Session state transform whose kind picks one of two updates. Kind 0 stamps the current time and
 * the label unless a mainline failure is already recorded. Any other kind marks the session
 * EXPIRED under the label and raises its operation epoch.
 */
package app.playback;

import app.dream.session.DreamSessionState;
import app.dream.session.DreamSessionStatus;
import functions.Mapper;
import cn.alravio.chenhua.ChenhuaPlaybackService;

import java.util.concurrent.ThreadPoolExecutor;

public final class PlaybackStateUpdater implements Mapper {
   public final int kind;
   public final String label;

   public PlaybackStateUpdater(int kind, String label) {
      this.kind = kind;
      this.label = label;
   }

   @Override
   public final Object invoke(Object input) {
      switch (this.kind) {
         case 0: {
            DreamSessionState state = (DreamSessionState) input;
            ThreadPoolExecutor executor = ChenhuaPlaybackService.playbackExecutor;
            state.getClass();
            // Any positive mainlineFailureAtMillis leaves the state untouched, so a recorded
            // failure is kept as it is.
            if (state.mainlineFailureAtMillis > 0L) {
               return state;
            }

            return DreamSessionState.copy(state, null, 0L, null, 0L, false, null, null, null, null, null, null, 0L, 0L, 0L,
                  null, null, null, null, null, null, null, null, 0L, 0L, 0L, null, null, null, null, null,
                  0L, 0L, null, null, null, null, 0L, null, null, null, System.currentTimeMillis(), this.label, 0L, 0L,
                  false, 0L, -1, 62463);
         }
         default: {
            DreamSessionState state = (DreamSessionState) input;
            state.getClass();
            // The epoch rises by one per expiry, 4 becoming 5 for example, so the expired copy
            // carries an epoch different from the state it replaces.
            long nextEpoch = state.operationEpoch + 1L;
            return DreamSessionState.copy(state, null, 0L, DreamSessionStatus.EXPIRED, 0L, false, null, null, this.label, null, null, null, 0L, 0L,
                  0L, null, null, null, null, null, null, null, null, 0L, 0L, 0L, null, null, null, null,
                  null, 0L, 0L, null, null, null, null, 0L, null, null, null, 0L, null, 0L, 0L, true, nextEpoch, -265,
                  16383);
         }
      }
   }
}
