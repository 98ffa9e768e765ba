/*
 * Immutable value holder for audio mixing timings and gains, with value-based equals, hashCode and
 * toString. Seven values are stored; recoveryMs (1600), preDuckMs (800), bgmGainDb (-10.0) and
 * voiceGainDb (-1.0) appear only as fixed values in toString and hashCode.
 */
package app.dream;

public final class AudioMixSettings {
	public final int introMs;
	public final int outroMs;
	public final int fadeInMs;
	public final int fadeOutMs;
	public final float duckGainDb;
	public final int buffer1Ms;
	public final int buffer2Ms;

	/**
	 * Arguments map in order to introMs, outroMs, fadeInMs, fadeOutMs, duckGainDb, buffer1Ms and
	 * buffer2Ms; no range is checked.
	 */
	public AudioMixSettings(int i, int i2, int i3, int i4, float f, int i5, int i6) {
		this.introMs = i;
		this.outroMs = i2;
		this.fadeInMs = i3;
		this.fadeOutMs = i4;
		this.duckGainDb = f;
		this.buffer1Ms = i5;
		this.buffer2Ms = i6;
	}

	public boolean equals(Object obj) {
		if (this != obj) {
			if (obj instanceof AudioMixSettings) {
				AudioMixSettings other = (AudioMixSettings) obj;
				// duckGainDb compares with Float.compare, so NaN equals NaN and 0.0f differs from
				// -0.0f; the constant comparisons always yield 0 and never decide the result.
				if (this.introMs != other.introMs || this.outroMs != other.outroMs || this.fadeInMs != other.fadeInMs || this.fadeOutMs != other.fadeOutMs || Float.compare(-10.0f, -10.0f) != 0 || Float.compare(this.duckGainDb, other.duckGainDb) != 0 || Float.compare(-1.0f, -1.0f) != 0 || this.buffer1Ms != other.buffer1Ms || this.buffer2Ms != other.buffer2Ms) {
					return false;
				}
			} else {
				return false;
			}
		}
		return true;
	}

	public int hashCode() {
		// The fixed values enter as constant terms, so the hash varies only with the seven stored
		// fields and stays consistent with equals.
		return Integer.hashCode(this.buffer2Ms) + ((Integer.hashCode(this.buffer1Ms) + ((Float.hashCode(-1.0f) + ((Float.hashCode(this.duckGainDb) + ((Float.hashCode(-10.0f) + ((Integer.hashCode(800) + ((Integer.hashCode(1600) + ((Integer.hashCode(this.fadeOutMs) + ((Integer.hashCode(this.fadeInMs) + ((Integer.hashCode(this.outroMs) + (Integer.hashCode(this.introMs) * 31)) * 31)) * 31)) * 31)) * 31)) * 31)) * 31)) * 31)) * 31)) * 31);
	}

	public String toString() {
		return new StringBuilder().append("AudioMixSettings(introMs=").append(this.introMs).append(", outroMs=").append(this.outroMs).append(", fadeInMs=").append(this.fadeInMs).append(", fadeOutMs=").append(this.fadeOutMs).append(", recoveryMs=1600, preDuckMs=800, bgmGainDb=-10.0, duckGainDb=").append(this.duckGainDb).append(", voiceGainDb=-1.0, buffer1Ms=").append(this.buffer1Ms).append(", buffer2Ms=").append(this.buffer2Ms).append(')').toString();
	}
}
