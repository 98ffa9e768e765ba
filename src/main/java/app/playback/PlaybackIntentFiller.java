/*
 * Writes the playback mode and two watchdog flags, all captured at construction, into the Intent
 * passed to invoke.
 */
package app.playback;

import android.content.Intent;

import functions.Mapper;
import kotlin.Unit;

// Fills the playback mode and watchdog flags into the intent.
public final class PlaybackIntentFiller implements Mapper {
    private final String playbackMode;
    private final boolean preparedFlag;
    private final boolean fallbackFlag;

    public PlaybackIntentFiller(String mode, boolean preparedSuccess, boolean fallbackAttempted) {
        this.playbackMode = mode;
        this.preparedFlag = preparedSuccess;
        this.fallbackFlag = fallbackAttempted;
    }

    @Override
    public final Object invoke(Object input) {
        // The input must be an Intent. Extras are set in place, overwriting any values already
        // under these keys, and Unit is returned.
        Intent intent = (Intent) input;
        intent.putExtra("com.yixu.chenhua.extra.PLAYBACK_MODE", this.playbackMode);
        intent.putExtra("com.yixu.chenhua.extra.WATCHDOG_PLAYED_PREPARED", this.preparedFlag);
        intent.putExtra("com.yixu.chenhua.extra.WATCHDOG_PLAYED_FALLBACK", this.fallbackFlag);
        return Unit.INSTANCE;
    }
}
