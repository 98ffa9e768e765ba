/*
 * Stages of background audio work. label is the telemetry phase value, exclusive decides whether
 * acquireResources also takes a Wi-Fi lock, and the lowercased name goes into the wake lock tag.
 */
package app.playback;

public enum ExecutionStage { PREPARATION("advance_preparation", true, true), PLAYBACK("playback_preparation", false, false), LOCAL_AUDIO("local_audio_work", false, false), PLAYING("playing_audio", false, false);
	public final String label;
	public final boolean exclusive;
	public final boolean persistent;
	ExecutionStage(String label, boolean exclusive, boolean persistent) {
		this.label = label;
		this.exclusive = exclusive;
		this.persistent = persistent;
	}
}
