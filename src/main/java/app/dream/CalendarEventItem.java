/*
 * Immutable calendar entry holding a title, a start instant in milliseconds and an all-day flag.
 * It builds a display label and gives value equality and hashing over all three fields. The title
 * must be non-null, because hashCode and equals call its methods directly.
 */
package app.dream;

import androidx.activity.SharedSteps;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class CalendarEventItem {
    public final boolean allDay;
    public final long beginMillis;
    public final String title;

    public CalendarEventItem(String title, long beginMillis, boolean allDay) {
        this.title = title;
        this.beginMillis = beginMillis;
        this.allDay = allDay;
    }

    /**
     * All-day items get a fixed prefix before the title and no time. Timed items show the start as
     * 24-hour HH:mm in the default time zone and locale, so a start at 09:05 local time gives
     * "09:05 Standup". A new formatter is built on each call.
     */
    public final String formatLabel() {
        if (this.allDay) {
            return "全天 ".concat(this.title);
        }
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(this.beginMillis)) + " " + this.title;
    }

    public int hashCode() {
        return SharedSteps.hashLong(this.beginMillis, this.title.hashCode() * 31, 31) + Boolean.hashCode(this.allDay);
    }

    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof CalendarEventItem) {
                CalendarEventItem calendarEventItem = (CalendarEventItem) other;
                return this.title.equals(calendarEventItem.title) && this.beginMillis == calendarEventItem.beginMillis && this.allDay == calendarEventItem.allDay;
            }
            return false;
        }
        return true;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder("CalendarEventItem(title=");
        sb.append(this.title);
        sb.append(", beginMillis=");
        sb.append(this.beginMillis);
        sb.append(", allDay=");
        return SharedSteps.appendBoolean(sb, this.allDay, ')');
    }
}
