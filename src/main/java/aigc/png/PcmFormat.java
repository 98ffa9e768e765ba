/*
 * Immutable value type of five int audio format fields, audioFormat, channels, sampleRate,
 * blockAlign and bitsPerSample, whose equality, hash and text form each use all five fields.
 */
package aigc.png;

public final class PcmFormat {
    public final int audioFormat;
    public final int channels;
    public final int sampleRate;
    public final int blockAlign;
    public final int bitsPerSample;

    public PcmFormat(int audioFormat, int channels, int sampleRate, int blockAlign, int bitsPerSample) {
        this.audioFormat = audioFormat;
        this.channels = channels;
        this.sampleRate = sampleRate;
        this.blockAlign = blockAlign;
        this.bitsPerSample = bitsPerSample;
    }

    @Override
    public final boolean equals(Object obj) {
        boolean audioFormatEqual;
        boolean sampleRateEqual;
        boolean bitsPerSampleEqual;
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PcmFormat)) {
            return false;
        }
        PcmFormat pcmFormat = (PcmFormat) obj;
        if (this.audioFormat != pcmFormat.audioFormat) {
            audioFormatEqual = false;
        } else {
            audioFormatEqual = true;
        }
        if (!audioFormatEqual || this.channels != pcmFormat.channels) {
            return false;
        }
        sampleRateEqual = this.sampleRate == pcmFormat.sampleRate;
        if (!sampleRateEqual || this.blockAlign != pcmFormat.blockAlign) {
            return false;
        }
        bitsPerSampleEqual = this.bitsPerSample == pcmFormat.bitsPerSample;
        if (!bitsPerSampleEqual) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int hash = Integer.hashCode(this.audioFormat) * 31;
        return Integer.hashCode(this.bitsPerSample) + androidx.activity.SharedSteps.hashInt(this.blockAlign, androidx.activity.SharedSteps.hashInt(this.sampleRate, androidx.activity.SharedSteps.hashInt(this.channels, hash, 31), 31), 31);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("PcmFormat(audioFormat=");
        sb.append(this.audioFormat);
        sb.append(", channels=");
        sb.append(this.channels);
        sb.append(", sampleRate=");
        sb.append(this.sampleRate);
        sb.append(", blockAlign=");
        sb.append(this.blockAlign);
        sb.append(", bitsPerSample=");
        sb.append(this.bitsPerSample);
        sb.append(")");
        return sb.toString();
    }
}
