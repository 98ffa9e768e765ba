/*
 * Computes gain values for a mix from a profile's duck level and gain curve: fadeInGain
 * interpolates between the duck level and -10.0 over the opening frames, outroGain caps a gain by
 * a ramp over the closing frames, and gainFor converts a level to a gain.
 */
package app.dream;

public final class VolumeFader {
    public final Timeline timeline;
    public final AudioMixSettings config;
    public final GainCurve curve;
    public final double targetDb;
    public final float floorGain;
    public final float ceilingGain;

    public VolumeFader(PackageAudioMixProfile profile, Timeline timeline) {
        this.timeline = timeline;
        config = profile.settings;
        this.curve = profile.gainPrecision;
        targetDb = config.duckGainDb;
        // Both endpoint gains are converted once here, so gainFor can skip the curve when asked
        // for either endpoint level.
        floorGain = curve.toGain(-10.0);
        ceilingGain = curve.toGain(targetDb);
    }

    public final float gainFor(double db) {
        if (db == -10.0) {
            return floorGain;
        }
        if (db == targetDb) {
            return ceilingGain;
        }
        return curve.toGain(db);
    }

    public final double fadeInGain(int frame, int totalFrames) {
        // The fade covers at most 70,560 frames; e.g. with totalFrames 200,000, frame 35,280 gives
        // progress 0.5, and frames from 70,560 on return -10.0 directly.
        int fadeFrames = Math.min(70560, totalFrames);
        if (fadeFrames <= 0 || frame >= fadeFrames) {
            return -10.0;
        }
        double progress;
        // The curve's ordinal picks double or float precision for the progress.
        switch (curve.ordinal()) {
            case 1:
                progress = frame / (double) fadeFrames;
                break;
            case 0:
                progress = frame / (float) fadeFrames;
                break;
            default:
                androidx.activity.e_2.throwNoWhenBranchMatched();
                return 0.0;
        }
        return curve.interpolate(targetDb, -10.0, progress);
    }

    public final double outroGain(double gain, int frame, int totalFrames) {
        int outroFrames = Math.min(35280, totalFrames);
        if (outroFrames <= 0) {
            return gain;
        }
        // The outro is the last min(35,280, totalFrames) frames; e.g. totalFrames 100,000 starts
        // it at 64,720, and frame 82,360 gives progress 0.5.
        int outroStart = totalFrames - outroFrames;
        if (frame < outroStart) {
            return gain;
        }
        int outroFrame = frame - outroStart;
        double progress;
        switch (curve.ordinal()) {
            case 1:
                progress = outroFrame / (double) outroFrames;
                break;
            case 0:
                progress = outroFrame / (float) outroFrames;
                break;
            default:
                androidx.activity.e_2.throwNoWhenBranchMatched();
                return 0.0;
        }
        return Math.min(gain, curve.interpolate(-10.0, targetDb, progress));
    }
}
