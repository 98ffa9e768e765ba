/*
 * Builds an audio mix profile and passes it, with the file list, target file, background track and
 * phase guard, to playbackHost.c, then returns Unit. Variant 0 uses a "dream" profile with 45000
 * and GainCurve.DOUBLE. Any other variant uses a "morning" profile with null in that position and
 * GainCurve.FLOAT. A null track or guard throws NullPointerException before the host is called.
 */
package app.dream;

import androidx.emoji2.text.t_2;

import kotlin.Unit;
import app.voice.BgmTrack;

import functions.CoroutineBody;

import java.io.File;
import java.util.List;

public final class MorningProfileConfigurator implements CoroutineBody {
    public final int variant;
    public final t_2 playbackHost;
    public final List files;
    public final File target;

    public MorningProfileConfigurator(t_2 playbackHost, List files, File target, int variant) {
        this.variant = variant;
        this.playbackHost = playbackHost;
        this.files = files;
        this.target = target;
    }

    @Override
    public final Object invoke(Object first, Object second) {
        int variant = this.variant;
        Unit unit = Unit.INSTANCE;
        switch (variant) {
            case 0: {
                BgmTrack track = (BgmTrack) first;
                AudioPhaseGuard guard = (AudioPhaseGuard) second;
                track.getClass();
                guard.getClass();
                // The seven AudioMixSettings numbers are passed as given; the dream values differ
                // from the morning ones in every position.
                PackageAudioMixProfile packageAudioMixProfile = new PackageAudioMixProfile("dream", new AudioMixSettings(6000, 20000, 6000, 10000, -10.0F, 10000, 10000), 45000, GainCurve.DOUBLE);
                this.playbackHost.c(this.files, this.target, track, packageAudioMixProfile, guard);
                return unit;
            }
            default: {
                BgmTrack track = (BgmTrack) first;
                AudioPhaseGuard guard = (AudioPhaseGuard) second;
                track.getClass();
                guard.getClass();
                AudioMixSettings audioMixSettings = new AudioMixSettings(5000, 6500, 5000, 5500, -23.0F, 30000, 20000);
                // null fills the third profile argument here, where the dream variant passes
                // 45000.
                PackageAudioMixProfile packageAudioMixProfile = new PackageAudioMixProfile("morning", audioMixSettings, null, GainCurve.FLOAT);
                this.playbackHost.c(this.files, this.target, track, packageAudioMixProfile, guard);
                return unit;
            }
        }
    }
}
