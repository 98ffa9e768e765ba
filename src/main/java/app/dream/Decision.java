/*
 * Pairs a PlaybackState with the time of the next check, which defaults to 0.
 */
package app.dream;

public final class Decision {
  public final PlaybackState result;
  public final long nextCheckMillis;

  public Decision(PlaybackState result) {
    this.result = result;
    this.nextCheckMillis = 0L;
  }

  @Override
  public final boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof Decision)) {
      return false;
    }
    Decision other = (Decision) o;
    // result is compared by reference, so two Decisions are equal only when they hold the same
    // PlaybackState instance.
    if (result != other.result) {
      return false;
    }
    return nextCheckMillis == other.nextCheckMillis;
  }

  @Override
  public final int hashCode() {
    // result must be non-null here, since its hashCode is called directly.
    int hash = result.hashCode() * 31;
    return Long.hashCode(nextCheckMillis) + hash;
  }

  @Override
  public final String toString() {
    return androidx.activity.SharedSteps.appendLong(
        new StringBuilder("Decision(result=").append(result).append(", nextCheckMillis="),
        nextCheckMillis,
        ')');
  }

  public Decision(PlaybackState result, long nextCheckMillis) {
    this.result = result;
    this.nextCheckMillis = nextCheckMillis;
  }
}
