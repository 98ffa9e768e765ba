/*
 * Builds a context snapshot for one target time from a user preference. It first resolves topic
 * ids to topic objects. It adds location data through the geocoder helper when the preference has
 * a location, and it reads up to five calendar events for the target day when any calendar topic
 * is selected. It always adds a time block with date, clock, phase, weekday and greeting. Results
 * go into one map with "location", "calendar" and "time" keys, alongside short summary parts and
 * non-blank warnings, and all three are returned together as a CollectedAndroidContext.
 */
package app.dream;

import kotlin.jvm.internal.Intrinsics;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

public final class ContextBuilder {
    public final androidx.emoji2.text.t_2 geocoder;
    public final AudioCacheManager calendarReader;

    public ContextBuilder(Context context) {
        androidx.emoji2.text.t_2 locationHelper = new androidx.emoji2.text.t_2();
        // The calendar reader is given the application context, and that context is later used for
        // the permission check and the calendar query.
        AudioCacheManager audioCacheManager = new AudioCacheManager(Objects.requireNonNull(context.getApplicationContext()), false);
        context.getClass();
        this.geocoder = locationHelper;
        this.calendarReader = audioCacheManager;
    }

    /**
     * Monday comes first, so index 0 is Monday; buildContext shifts DAY_OF_WEEK to match this
     * order.
     */
    public static final List WEEKDAY_NAMES = app.chunking.ListUtils.listOf(new String[]{"星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日"});
    /**
     * The ranges are inclusive and cover hours 0 to 23 with no overlap, so each hour of day
     * matches at most one entry.
     */
    public static final List GREETING_SLOTS = app.chunking.ListUtils.listOf(new GreetingRange[]{new GreetingRange(0, 5, "凌晨好"), new GreetingRange(6, 8, "早上好"), new GreetingRange(9, 11, "上午好"), new GreetingRange(12, 13, "中午好"), new GreetingRange(14, 17, "下午好"), new GreetingRange(18, 21, "晚上好"), new GreetingRange(22, 23, "夜深了")});
    public static final WebTopic CUSTOM_TOPIC = new WebTopic("custom", "补充要求", "search", "search", (String) null, 240);

    public final CollectedAndroidContext buildContext(WebContentPreference preference, long timeMillis) {
        Object map;
        Map location = preference.location;
        LinkedHashMap result = new LinkedHashMap();
        ArrayList lines = new ArrayList();
        ArrayList warnings = new ArrayList();
        Iterable topicIds = preference.topics;
        ArrayList topics = new ArrayList();
        Iterator iterator = topicIds.iterator();
        while (iterator.hasNext()) {
            // Topic ids with no entry in TopicNormalizer.topics are dropped silently, so unknown
            // ids never reach the later filters.
            Object obj = TopicNormalizer.topics.get((String) iterator.next());
            if (obj != null) {
                topics.add(obj);
            }
        }
        ArrayList calendarTopics = new ArrayList();
        for (Object obj : topics) {
            if (((WebTopic) obj).source.equals("calendar")) {
                calendarTopics.add(obj);
            }
        }
        ArrayList calendarIds = new ArrayList(app.chunking.ListUtils.collectionSizeOrDefault(calendarTopics));
        Iterator iterator2 = calendarTopics.iterator();
        while (iterator2.hasNext()) {
            calendarIds.add(((WebTopic) iterator2.next()).id);
        }
        // Without a location in the preference there is no location entry and no location summary
        // part at all, not even the "not injected" label.
        if (location != null) {
            AndroidLocationResult locationItem = this.geocoder.K(location);
            Map locationMap = locationItem.data;
            String warning = locationItem.warning;
            // Blank warnings are turned into null so that only non-blank warnings are added to the
            // list.
            if (app.text.StringUtils.isBlank(warning)) {
                warning = null;
            }
            if (warning != null) {
                warnings.add(warning);
            }
            if (locationMap != null) {
                result.put("location", locationMap);
                Object city = locationMap.get("city");
                String text = city != null ? city.toString() : null;
                // A missing city becomes an empty string, which falls through to the generic
                // "injected" label below instead of a city name.
                if (text == null) {
                    text = "";
                }
                if (!app.text.StringUtils.isBlank(text)) {
                    text = "位置 " + text;
                } else {
                    text = "位置已注入";
                }
                lines.add(text);
            } else {
                lines.add("位置未注入");
            }
        }
        // The calendar is read only when at least one selected topic has source "calendar". Those
        // topic ids are passed along as the "modes" value or through buildPayload.
        if (!calendarIds.isEmpty()) {
            Context context = this.calendarReader.appContext;
            AndroidCalendarResult calendarItem = null;
            if (calendarIds.isEmpty()) {
                calendarItem = new AndroidCalendarResult(AudioCacheManager.buildPayload(calendarIds), 0, "empty", "");
            } else if (androidx.core.content.ContextCompat.checkSelfPermission(context, "android.permission.READ_CALENDAR") != 0) {
                calendarItem = new AndroidCalendarResult(AudioCacheManager.buildPayload(calendarIds), 0, "permission_denied", "日历权限未授权，按空日历继续");
            } else {
                try {
                    // Query event instances from the start of the given day to its last millisecond
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(timeMillis);
                    // Fields 11 to 14 are HOUR_OF_DAY, MINUTE, SECOND and MILLISECOND. Zeroing
                    // them moves the time to local midnight of the target day.
                    calendar.set(11, 0);
                    calendar.set(12, 0);
                    calendar.set(13, 0);
                    calendar.set(14, 0);
                    long startMillis = calendar.getTimeInMillis();
                    Uri.Builder calendarUri = CalendarContract.Instances.CONTENT_URI.buildUpon();
                    ContentUris.appendId(calendarUri, startMillis);
                    // 86399999 is 24*60*60*1000 - 1, so the Instances range ends at the last
                    // millisecond of the same day.
                    ContentUris.appendId(calendarUri, startMillis + 86399999);
                    Uri instancesUri = calendarUri.build();
                    ArrayList events = new ArrayList();
                    Cursor cursor = context.getContentResolver().query(instancesUri, AudioCacheManager.EVENT_FIELDS, "visible != 0", null, "begin ASC");
                    if (cursor != null) {
                        Cursor cursor2 = cursor;
                        try {
                            int titleIndex = cursor.getColumnIndexOrThrow("title");
                            int beginIndex = cursor.getColumnIndexOrThrow("begin");
                            int allDayIndex = cursor.getColumnIndexOrThrow("allDay");
                            while (cursor.moveToNext()) {
                                // The cap is checked before each row is read, so at most five
                                // events are kept. Rows with blank titles are skipped and do not
                                // count toward it.
                                if (events.size() >= 5) {
                                    break;
                                }
                                String string = cursor.getString(titleIndex);
                                String str = string != null ? app.text.StringUtils.trim(string).toString() : null;
                                if (str == null) {
                                    str = "";
                                }
                                if (!app.text.StringUtils.isBlank(str)) {
                                    long beginMillis = cursor.getLong(beginIndex);
                                    boolean isAllDay = cursor.getInt(allDayIndex) != 0;
                                    events.add(new CalendarEventItem(str, beginMillis, isAllDay));
                                }
                            }
                        } catch (Throwable th) {
                            // On any error the cursor is closed here and the error is rethrown. If
                            // it is an Exception, the outer catch turns it into a "failed" result.
                            kotlin.io.CloseableKt.closeFinally(cursor2, th);
                            throw th;
                        }
                        cursor2.close();
                    }
                    if (events.isEmpty()) {
                        // A query that returns no usable rows, or a null cursor, gives the same
                        // "empty" result as having nothing to read.
                        calendarItem = new AndroidCalendarResult(AudioCacheManager.buildPayload(calendarIds), 0, "empty", "");
                    } else {
                        List eventLabels = new ArrayList(app.chunking.ListUtils.collectionSizeOrDefault(events));
                        Iterator iterator3 = events.iterator();
                        while (iterator3.hasNext()) {
                            eventLabels.add(((CalendarEventItem) iterator3.next()).formatLabel());
                        }
                        app.tuple.Pair[] pairArr = new app.tuple.Pair[4];
                        pairArr[0] = new app.tuple.Pair("first_event", app.chunking.ListUtils.firstOrNull(eventLabels));
                        pairArr[1] = new app.tuple.Pair("main_items", eventLabels);
                        // Reminders are always an empty list here. Only titles, begin times and
                        // all-day flags are read from each event.
                        pairArr[2] = new app.tuple.Pair("reminders", kotlin.collections.EmptyList.INSTANCE);
                        pairArr[3] = new app.tuple.Pair("modes", calendarIds);
                        Map payloadMap = app.chunking.MapUtils.mapOf(pairArr);
                        calendarItem = new AndroidCalendarResult(payloadMap, eventLabels.size(), "success", "");
                    }
                } catch (Exception error) {
                    calendarItem = new AndroidCalendarResult(AudioCacheManager.buildPayload(calendarIds), 0, "failed", "日历读取失败，按空日历继续");
                }
            }
            result.put("calendar", ((AndroidCalendarResult) calendarItem).data);
            String calendarWarning = ((AndroidCalendarResult) calendarItem).warning;
            if (app.text.StringUtils.isBlank(calendarWarning)) {
                calendarWarning = null;
            }
            if (calendarWarning != null) {
                warnings.add(calendarWarning);
            }
            String calendarStatus = ((AndroidCalendarResult) calendarItem).status;
            // The status maps to a summary part. For example, "success" with 3 events gives a
            // count line, "permission_denied" gives the unauthorized label, and "empty" or
            // "failed" both give the no-items label.
            String calendarLine = Intrinsics.areEqual(calendarStatus, "success") ? "日历 " + ((AndroidCalendarResult) calendarItem).eventCount + " 项" : Intrinsics.areEqual(calendarStatus, "permission_denied") ? "日历未授权" : "日历无事项";
            lines.add(calendarLine);
        }
        // The custom request is trimmed so that whitespace-only input counts as blank and does not
        // add CUSTOM_TOPIC.
        String customRequest = app.text.StringUtils.trim(preference.customRequest).toString();
        ArrayList searchPayload = new ArrayList();
        for (Object item : topics) {
            if (((WebTopic) item).category.equals("search")) {
                searchPayload.add(item);
            }
        }
        kotlin.collections.builders.ListBuilder arrayBuilder = new kotlin.collections.builders.ListBuilder(10);
        arrayBuilder.addAll(searchPayload);
        if (!app.text.StringUtils.isBlank(customRequest)) {
            arrayBuilder.add(CUSTOM_TOPIC);
        }
        arrayBuilder.build();
        Calendar targetCalendar = Calendar.getInstance();
        targetCalendar.setTimeInMillis(timeMillis);
        // The clock is zero-padded, so 7:05 gives "目标 07:05".
        String slotText = String.format(Locale.getDefault(), "目标 %02d:%02d", Arrays.copyOf(new Object[]{Integer.valueOf(targetCalendar.get(11)), Integer.valueOf(targetCalendar.get(12))}, 2));
        // The target slot is inserted at index 0, so it leads the joined summary before any
        // location or calendar part.
        lines.add(0, slotText);
        Calendar dateDetails = Calendar.getInstance();
        dateDetails.setTimeInMillis(timeMillis);
        int hour = dateDetails.get(11);
        int minute = dateDetails.get(12);
        // DAY_OF_WEEK starts at Sunday (1); shift so that Monday maps to index 0
        int dayIndex = dateDetails.get(7) - 2;
        int weekdayIndex = (dayIndex + 7) % 7;
        String weekday = (String) WEEKDAY_NAMES.get(weekdayIndex);
        Iterator greetingIterator = GREETING_SLOTS.iterator();
while (true) {
    if (!greetingIterator.hasNext()) {
        map = null;
        break;
    }
    map = greetingIterator.next();
    GreetingRange range = (GreetingRange) map;
    // The first range with startHour <= hour <= endHour wins. For example, hour 7 matches 6..8.
    if (hour <= range.endHour && range.startHour <= hour) {
        break;
    }
}
        GreetingRange matchedGreeting = (GreetingRange) map;
        // The fallback greeting is used only when no range matched the hour.
        String greetingPayload = matchedGreeting != null ? matchedGreeting.greeting : "早上好";
        // Field 2 (MONTH) is zero-based, hence the +1. For example, March gives 2 and is written
        // as "03".
        String datePayload = String.format(Locale.getDefault(), "%04d-%02d-%02d", Arrays.copyOf(new Object[]{Integer.valueOf(dateDetails.get(1)), Integer.valueOf(dateDetails.get(2) + 1), Integer.valueOf(dateDetails.get(5))}, 3));
        app.tuple.Pair datePair = new app.tuple.Pair("date", datePayload);
        String currentPayload = String.format(Locale.getDefault(), "%02d:%02d", Arrays.copyOf(new Object[]{Integer.valueOf(hour), Integer.valueOf(minute)}, 2));
        app.tuple.Pair currentPair = new app.tuple.Pair("current_time", currentPayload);
// The checks run in ascending order, so the first bound above the hour decides. For example, hour
// 8 fails < 7 and passes < 9, giving "morning_entry", and hour 17 gives "evening_preview".
String phasePayload = hour < 4 ? "late_night" : hour < 5 ? "pre_wake" : hour < 6 ? "daybreak" : hour < 7 ? "early_morning" : hour < 9 ? "morning_entry" : hour < 11 ? "late_morning" : hour < 17 ? "daytime_preview" : hour < 21 ? "evening_preview" : "night_preview";
        app.tuple.Pair[] pairArr = new app.tuple.Pair[6];
        pairArr[0] = datePair;
        pairArr[1] = currentPair;
        pairArr[2] = new app.tuple.Pair("time_phase", phasePayload);
        pairArr[3] = new app.tuple.Pair("weekday", weekday);
        pairArr[4] = new app.tuple.Pair("greeting", greetingPayload);
        // The holiday value is always an empty string in this map.
        pairArr[5] = new app.tuple.Pair("holiday", "");
        Map timeMap = app.chunking.MapUtils.mapOf(pairArr);
        result.put("time", timeMap);
        if (lines.isEmpty()) {
            lines.add("时间已注入");
        }
        // Parts are joined with " · " after the fixed prefix. For example, the parts "目标 07:05"
        // and "日历 2 项" become one line.
        String line = "素材：" + app.chunking.ListUtils.joinToString(lines, " · ", null, null, null, 62);
        return new CollectedAndroidContext(result, line, warnings);
    }
}
