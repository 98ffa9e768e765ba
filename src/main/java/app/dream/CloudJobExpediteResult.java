/*
 * Holds the reply to a cloud job expedite request as six final fields; equals, hashCode and
 * toString are all built from the same six values, so equal results hash alike.
 */
package app.dream;

/** Result of a cloud job expedite request. */
public final class CloudJobExpediteResult {
  public final String jobId;
  public final String status;
  public final String stage;
  public final long executeAtMillis;
  public final long targetPlaybackMillis;
  public final boolean expedited;

  /**
   * The two millisecond values come first and the expedited flag last, unlike the field order;
   * positional callers must follow this signature.
   */
  public CloudJobExpediteResult(
      long executeAtMillis,
      long targetPlaybackMillis,
      String jobId,
      String status,
      String stage,
      boolean expedited) {
    this.jobId = jobId;
    this.status = status;
    this.stage = stage;
    this.executeAtMillis = executeAtMillis;
    this.targetPlaybackMillis = targetPlaybackMillis;
    this.expedited = expedited;
  }

  public final long getExecuteAtMillis() {
    return executeAtMillis;
  }

  public final boolean isExpedited() {
    return expedited;
  }

  public final String getStatus() {
    return status;
  }

  @Override
  public final boolean equals(Object o) {
    if (this != o) {
      if (o instanceof CloudJobExpediteResult) {
        CloudJobExpediteResult other = (CloudJobExpediteResult) o;
        // jobId, status and stage are compared with equals on this object's values, so they must
        // be non-null; the long and boolean fields compare by value.
        if (jobId.equals(other.jobId)
            && status.equals(other.status)
            && stage.equals(other.stage)
            && executeAtMillis == other.executeAtMillis
            && targetPlaybackMillis == other.targetPlaybackMillis
            && expedited == other.expedited) {
          return true;
        }
      }
      return false;
    }
    return true;
  }

  @Override
  public final int hashCode() {
    // Folds the fields in declaration order, seeding with jobId's hash times 31 and passing 31 as
    // the multiplier to each step, then adds the flag's hash without a further multiply.
    int hash =
        androidx.activity.SharedSteps.hashObject(
            androidx.activity.SharedSteps.hashObject(jobId.hashCode() * 31, 31, status), 31, stage);
    int withExecuteAt = androidx.activity.SharedSteps.hashLong(executeAtMillis, hash, 31);
    int withTarget = androidx.activity.SharedSteps.hashLong(targetPlaybackMillis, withExecuteAt, 31);
    return Boolean.hashCode(expedited) + withTarget;
  }

  @Override
  public final String toString() {
    return androidx.activity.SharedSteps.appendBoolean(
        new StringBuilder("CloudJobExpediteResult(jobId=")
            .append(jobId)
            .append(", status=")
            .append(status)
            .append(", stage=")
            .append(stage)
            .append(", executeAtMillis=")
            .append(executeAtMillis)
            .append(", targetPlaybackMillis=")
            .append(targetPlaybackMillis)
            .append(", expedited="),
        expedited,
        ')');
  }
}
