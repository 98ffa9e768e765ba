package tone;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

/**
 * Renderer for WavFile.writeWav of a soft chime sequence at 24 kHz: note i starts at
 * startSeconds[i] and sounds frequencies[i] Hz, a sine with a 20 ms attack that decays over about
 * 2.5 s, written to every one of channels interleaved channels.
 */
public final class ToneSequence implements Function3 {
    private static final int SAMPLE_RATE = 24000;
    private final double[] startSeconds;
    private final int channels;
    private final double[] frequencies;

    public ToneSequence(double[] startSeconds, int channels, double[] frequencies) {
        this.startSeconds = startSeconds;
        this.channels = channels;
        this.frequencies = frequencies;
    }

    @Override
    public Object invoke(Object start, Object count, Object buffer) {
        int first = (Integer) start;
        int frames = (Integer) count;
        float[] out = (float[]) buffer;
        for (int f = 0; f < frames; f++) {
            double t = (first + f) / (double) SAMPLE_RATE;
            double sample = 0;
            for (int i = 0; i < startSeconds.length; i++) {
                double age = t - startSeconds[i];
                if (age >= 0 && age < 2.5) {
                    double envelope = Math.min(1.0, age / 0.02) * Math.exp(-age * 2.2);
                    sample += 0.2 * envelope * Math.sin(2 * Math.PI * frequencies[i] * age);
                }
            }
            for (int c = 0; c < channels; c++) {
                out[f * channels + c] = (float) sample;
            }
        }
        return Unit.INSTANCE;
    }
}
