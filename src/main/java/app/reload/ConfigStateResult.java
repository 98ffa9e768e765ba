/*
 * An immutable value that pairs a MorningPrepConfig with a MorningTalkState. Equality, hashing and
 * printing all use both fields.
 */
package app.reload;

import app.dream.MorningTalkState;

import app.playback.MorningPrepConfig;

/**
 * Holds a morning routine configuration together with its state.
 */
public final class ConfigStateResult {

    public final MorningPrepConfig config;

    public final MorningTalkState state;

    public ConfigStateResult(
            MorningPrepConfig config,
            MorningTalkState state
    ) {
        this.config = config;
        this.state = state;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ConfigStateResult)) return false;
        ConfigStateResult other = (ConfigStateResult) o;
        // Both fields are dereferenced directly, so a null config or state makes equals and
        // hashCode throw a NullPointerException.
        return config.equals(other.config)
                && state.equals(other.state);
    }

    @Override
    public final int hashCode() {
        int result = config.hashCode();
        result = 31 * result + state.hashCode();
        return result;
    }

    @Override
    public final String toString() {
        return "Result(config=" + config
                + ", state=" + state + ")";
    }
}
