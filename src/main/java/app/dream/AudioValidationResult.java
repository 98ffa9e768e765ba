/*
 * Immutable validity flag and reason string with value equality over both.
 */
package app.dream;

public final class AudioValidationResult {
  public final boolean valid;
  public final String reason;

  /**
   * Takes reason first and the flag second, the reverse of the field order.
   */
  public AudioValidationResult(String reason, boolean isValid) {
    this.valid = isValid;
    this.reason = reason;
  }

  public final boolean isValid() {
    return valid;
  }

  @Override
  public final boolean equals(Object o) {
    if (this != o) {
      if (o instanceof AudioValidationResult) {
        AudioValidationResult other = (AudioValidationResult) o;
        // reason is dereferenced here and in hashCode, so it must be non-null.
        if (valid == other.valid && reason.equals(other.reason)) {
          return true;
        }
      }
      return false;
    }
    return true;
  }

  @Override
  public final int hashCode() {
    // The hash is 31 times the flag's hash plus the reason's hash.
    int hash = Boolean.hashCode(valid) * 31;
    return reason.hashCode() + hash;
  }

  @Override
  public final String toString() {
    return androidx.activity.SharedSteps.appendValue(
        new StringBuilder("AudioValidationResult(isValid=").append(valid).append(", reason="),
        reason,
        ')');
  }
}
