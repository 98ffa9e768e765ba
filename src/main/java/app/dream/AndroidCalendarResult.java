/*
 * Immutable value holder for a calendar result: a raw map of data, an event count, a status string
 * and a warning. equals compares all four fields, and hashCode and toString cover them in the same
 * order.
 */
package app.dream;

import app.text.StringUtils;

import java.util.Map;

public final class AndroidCalendarResult {
  public final Map data;

  public final int eventCount;

  public final String status;

  public final String warning;

  public AndroidCalendarResult(Map data, int eventCount, String status, String warning) {
    this.data = data;
    this.eventCount = eventCount;
    this.status = status;
    this.warning = warning;
  }

  @Override
  public final boolean equals(final Object other) {
    if (this == other) {
      return true;
    } else if (!(other instanceof AndroidCalendarResult)) {
      return false;
    }
    AndroidCalendarResult android_calendar_result = (AndroidCalendarResult) other;
    if (!StringUtils.areEqual(this.data, android_calendar_result.data)) {
      return false;
    } else if (this.eventCount != android_calendar_result.eventCount) {
      return false;
    } else if (!StringUtils.areEqual(this.status, android_calendar_result.status)) {
      return false;
    } else if (!StringUtils.areEqual(this.warning, android_calendar_result.warning)) {
      return false;
    }
    return true;
  }

  @Override
  public final int hashCode() {
    // Unlike equals, hashing calls hashCode on data and warning directly, so both must be non-null
    // before this object is hashed or put into a hash-based collection.
    int hashCode = this.data.hashCode() * 31;
    // eventCount and then status are folded into the running hash through the shared helpers with
    // multiplier 31, in field order.
    int statusHash = androidx.activity.SharedSteps.hashObject(androidx.activity.SharedSteps.hashInt(this.eventCount, hashCode, 31), 31, this.status);
    return this.warning.hashCode() + statusHash;
  }

  @Override
  public final String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("AndroidCalendarResult(data=");
    builder.append(this.data);
    builder.append(", eventCount=");
    builder.append(this.eventCount);
    builder.append(", status=");
    builder.append(this.status);
    builder.append(", warning=");
    return androidx.activity.SharedSteps.appendValue(builder, this.warning, ')');
  }
}
