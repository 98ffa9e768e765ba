/*
 * Wraps a PlaybackIdentity as the active state and implements PreferenceEditor. Equality, hash and
 * text all come from the identity, so two sessions holding equal identities are equal and
 * interchangeable as map keys; identity must be non-null for equals and hashCode.
 */
package app.dream;

/** Active state bound to a playback identity. */
public final class ActiveSession implements PreferenceEditor {
    public final PlaybackIdentity identity;

    public ActiveSession(PlaybackIdentity identity) {
        this.identity = identity;
    }

    public PlaybackIdentity getIdentity() {
        return identity;
    }

    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ActiveSession)) return false;
        ActiveSession other = (ActiveSession) o;
        return identity.equals(other.identity);
    }

    @Override public int hashCode() {
        return identity.hashCode();
    }

    @Override public String toString() {
        return "Active(identity=" + identity + ')';
    }
}
