/*
 * Value describing a mix in frames: voice segment starts and ends, per-segment buffer durations,
 * the outro start and length, and the total frame count.
 */
package app.dream;

import java.util.Arrays;

public final class Timeline {
    public final int[] voiceStarts;
    public final int[] voiceEnds;
    public final int[] bufferDurations;
    public final int outroStart;
    public final int outroFrames;
    public final int totalFrames;

    public Timeline(int[] voiceStarts, int[] voiceEnds, int[] bufferDurations,
                    int outroStart, int outroFrames, int totalFrames) {
        // The arrays are stored as given, not copied, so a later change to a caller's array also
        // changes this timeline and its hash.
        this.voiceStarts = voiceStarts;
        this.voiceEnds = voiceEnds;
        this.bufferDurations = bufferDurations;
        this.outroStart = outroStart;
        this.outroFrames = outroFrames;
        this.totalFrames = totalFrames;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof Timeline)) return false;
        Timeline o = (Timeline) other;
        // Arrays.equals compares the arrays by content, so two timelines built from separate but
        // equal arrays are equal; plain array equality would compare identity only.
        return Arrays.equals(voiceStarts, o.voiceStarts)
            && Arrays.equals(voiceEnds, o.voiceEnds)
            && Arrays.equals(bufferDurations, o.bufferDurations)
            && outroStart == o.outroStart
            && outroFrames == o.outroFrames
            && totalFrames == o.totalFrames;
    }

    @Override
    public int hashCode() {
        // Arrays.hashCode hashes contents, keeping hashCode consistent with the content-based
        // equals.
        int result = Arrays.hashCode(voiceStarts);
        result = 31 * result + Arrays.hashCode(voiceEnds);
        result = 31 * result + Arrays.hashCode(bufferDurations);
        result = 31 * result + outroStart;
        result = 31 * result + outroFrames;
        result = 31 * result + totalFrames;
        return result;
    }

    @Override
    public String toString() {
        return "Timeline(voiceStarts=" + Arrays.toString(voiceStarts)
            + ", voiceEnds=" + Arrays.toString(voiceEnds)
            + ", bufferDurations=" + Arrays.toString(bufferDurations)
            + ", outroStart=" + outroStart
            + ", outroFrames=" + outroFrames
            + ", totalFrames=" + totalFrames + ')';
    }
}
