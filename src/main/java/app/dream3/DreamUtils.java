/*
 * Collects static helpers for morning and dream run records, plus abstract hooks that subclasses
 * fill in for offsets, margins, dragging and flinging. Run records pass through checks for dream
 * runs and finished runs, get their phase traces capped, and are turned into status labels and
 * time strings. The JSON helpers read request fields in one of two ways: some return null or an
 * empty collection, others report a required-field error. Encrypted preference reads and writes
 * share the static packageKey, which getPackageKey fills on first use, and both are synchronized
 * on the class.
 */
package app.dream3;

import kotlin.jvm.internal.Intrinsics;
import app.chunking.ListUtils;
import app.text.StringUtils;
import androidx.core.app.AppOpsManagerCompat;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Binder;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import cn.alravio.chenhua.CommerceProductActivity;

import kotlin.collections.EmptyList;
import app.chunking.EmptyMap;

import app.dream.CloudGatewayConfig;
import app.dream.MorningJobState;
import app.dream.MorningRunRecord;
import app.dream.PlaybackState;
import app.dream.RouteKind;
import app.dream.RunLogStore;

import support.AppUtils;
import app.dream.support.CipherUtils;
import app.dream.support.PayHelper;

import app.common.CommonUtils;

import app.playback.MorningPrepConfig;
import app.playback.RoutineSnapshot;

import services.AppServices;


import kotlin.collections.builders.ListBuilder;
import kotlin.collections.builders.MapBuilder;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import app.coroutines.SuspendLambda;
import kotlin.coroutines.Continuation;
import functions.CoroutineBody;

import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Subclasses supply every abstract offset, margin, drag and fling method; the static helpers need
 * no instance and share only packageKey.
 */
public abstract class DreamUtils {

    public abstract int getOffset();
    public abstract int getChildIndex(CoordinatorLayout parent);
    public abstract int getState();
    /**
     * Cached 24-character cipher key; getPackageKey fills it once per process and the encrypted
     * preference methods reuse it.
     */
    public static String packageKey;
    public static Method reflectedMethod;
    public abstract int getMarginHeight(ViewGroup.MarginLayoutParams marginLayoutParams);
    public abstract int getMinOffset();
    public abstract int getMarginEnd(ViewGroup.MarginLayoutParams marginLayoutParams);
    public abstract int getCurrentOffset();
    public abstract int getViewOffset(View view);
    public abstract boolean canDragView(View view);
    /**
     * Only the upper bound is checked here: toIndex 5 with size 5 passes, while toIndex 6 with
     * size 5 throws.
     */
    public static final void checkToIndex(int toIndex, int size) {
        if (toIndex > size) {
            throw new IndexOutOfBoundsException("toIndex (" + toIndex + ") is greater than size (" + size + ").");
        }
    }

    public abstract int getMaxOffset();

    public abstract boolean canFling(float velocity);
    public abstract boolean onViewDismiss(View view, float velocity);
    public abstract void setOffset(int offset);
    public abstract float getRatio(int offset);
    public abstract void setTypeface(Typeface typeface, boolean immediate);
    public abstract boolean canScroll(float dx, float dy);

    public abstract void setMarginAt(ViewGroup.MarginLayoutParams marginLayoutParams, int start, int end);
    public abstract void setMarginTop(ViewGroup.MarginLayoutParams marginLayoutParams, int margin);

    /** A run is over once superseded or once its playback completed, was interrupted or failed. */
    public static boolean isTerminal(MorningRunRecord run) {
        return run.superseded || run.playbackResult == PlaybackState.COMPLETED
                || run.playbackResult == PlaybackState.INTERRUPTED || run.playbackResult == PlaybackState.ERROR;
    }

    public static boolean isDream(MorningRunRecord morningRunRecord) {
        // Calling getClass dereferences the record, so a null argument fails here with
        // NullPointerException before any field is read.
        morningRunRecord.getClass();
        // A run is a dream run if its kind is "dream" or if any tag passes StringUtils.startsWith
        // against "receiver_dream_" with the flag set.
        if (Intrinsics.areEqual(morningRunRecord.recordKind, "dream")) {
            return true;
        }
        List list = morningRunRecord.phaseTrace;
        if (list.isEmpty()) {
            return false;
        }
        Iterator iterator = list.iterator();
        // The do-while returns false once the trace is exhausted and true at the first tag that
        // passes the prefix test.
        do {
            if (!iterator.hasNext()) {
                return false;
            }
        } while (!StringUtils.startsWith((String) iterator.next(), "receiver_dream_", true));
        return true;
    }

    /**
     * Delegates unchanged to isDream, so both names give the same answer for every record.
     */
    public static boolean isDreamRun(MorningRunRecord run) {
        return isDream(run);
    }

    /**
     * A new formatter is built on each call, using the default locale and time zone, with a
     * 24-hour clock.
     */
    public static String formatHourMinute(long millis) {
        String format = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new java.util.Date(millis));
        format.getClass();
        return format;
    }

    /**
     * Appends the entry, then caps the trace at 40. With 41 entries after the append, indexes 0 to
     * 5 are kept, the drop leaves 6 to 40, and takeLast keeps 7 to 40, so only index 6 is lost and
     * 40 remain.
     */
    public static ArrayList appendPhase(String entry, List list) {
        list.getClass();
        ArrayList appended = ListUtils.plus(list, entry);
        int size = appended.size();
        Object obj = RunLogStore.LOCK;
        // Traces of up to 40 entries come back exactly as appended.
        if (size <= 40) {
            return appended;
        }
        // keep the first 6 and the last 34 entries
        return ListUtils.plus(ListUtils.take(appended, 6), ListUtils.takeLast(ListUtils.drop(appended, 6), 34));
    }

    /**
     * Integer division truncates to whole seconds, so 1999 ms gives 1 and 500 ms gives "0s". A
     * 125-second run is split into 2 minutes and 5 seconds, while 45 seconds gives "45s".
     */
    public static String formatDuration(long start, long end) {
        // A missing timestamp (zero or negative), or an end that is not after the start, gives an
        // empty label instead of a negative duration.
        if (start <= 0 || end <= 0 || end <= start) {
            return "";
        }
        int i = (int) ((end - start) / 1000);
        return i >= 60 ? androidx.activity.SharedSteps.appendInt(new StringBuilder().append(i / 60).append('m'), i % 60, 's') : i + "s";
    }

    /**
     * Returns the largest of the five timestamps, starting from the playback end; when none has
     * been set the result stays 0.
     */
    public static long latestActivityTime(MorningRunRecord morningRunRecord) {
        long latest = morningRunRecord.playbackEndedAtMillis;
        long playbackStartedAt = morningRunRecord.playbackStartedAtMillis;
        long updatedAt = morningRunRecord.prepEndedAtMillis;
        long prepareStartedAt = morningRunRecord.prepStartedAtMillis;
        long createdAt = morningRunRecord.createdAtMillis;
        for (long time : new long[]{playbackStartedAt, updatedAt, prepareStartedAt, createdAt}) {
            latest = Math.max(latest, time);
        }
        return latest;
    }

    /**
     * The text must be non-null, because the getClass call below the declaration throws on null.
     */
    public static String redactSecrets(String text) {
        text.getClass();
        // Flag 66 is CASE_INSENSITIVE | UNICODE_CASE. The key name is kept through $1 and the
        // value up to the next whitespace is replaced, so "API-Key: xyz" becomes
        // "API-Key=[redacted]". Output is cut to 300 by StringUtils.take.
        java.util.regex.Pattern compile = java.util.regex.Pattern.compile("(api[_-]?key|authorization|bearer)\\s*[:=]\\s*\\S+", 66);
        compile.getClass();
        String replaceAll = compile.matcher(text).replaceAll("$1=[redacted]");
        replaceAll.getClass();
        return StringUtils.take(300, replaceAll);
    }

    /**
     * Shortens long traces for display. With 25 entries, 25 - 18 = 7 are hidden, leaving the first
     * 3, one marker line naming 7, and the last 15: 19 lines in total.
     */
    public static List formatPhaseTrace(List list) {
        list.getClass();
        Object obj = RunLogStore.LOCK;
        if (list.size() <= 18) {
            return list;
        }
        int size = list.size() - 18;
        return ListUtils.plus(ListUtils.plus(ListUtils.take(list, 3), "…省略 " + size + " 条中间阶段…"), ListUtils.takeLast(list, 15));
    }

    /**
     * Copies the config field by field into a snapshot; an update time of zero or below is
     * replaced with the current time, so the snapshot always carries a positive timestamp.
     */
    public static final RoutineSnapshot convertDraft(MorningPrepConfig morningPrepConfig) {
        morningPrepConfig.getClass();
        long updatedAt = morningPrepConfig.updatedAtMillis;
        Long l = updatedAt;
        if (updatedAt <= 0) {
            l = null;
        }
        return new RoutineSnapshot(morningPrepConfig.scriptStyle, morningPrepConfig.targetDurationSeconds, morningPrepConfig.topics, morningPrepConfig.customRequest, morningPrepConfig.locationCity, morningPrepConfig.cityAware, morningPrepConfig.voiceId, morningPrepConfig.bgmId, morningPrepConfig.playbackHour, morningPrepConfig.playbackMinute, l != null ? l.longValue() : System.currentTimeMillis());
    }

    // The key is the package name padded with zeros and cut to 24 characters.
    public static String getPackageKey(Context context) {
        // TextUtils.isEmpty is true for null, so the key is built on the first call and then
        // served from the cache.
        if (TextUtils.isEmpty(packageKey)) {
            String packageName = "";
            // A failing lookup is logged and the padding below is still applied, so the method
            // always returns a 24-character key.
            try {
                packageName = context.getApplicationContext().getPackageName();
            } catch (Throwable th) {
                AppUtils.logException(th);
            }
            // The 28 zeros make the padded string at least 24 characters even for a short name. A
            // three-character name such as "a.b" gets 21 zeros, and names longer than 24 are cut.
            packageKey = (packageName + "0000000000000000000000000000").substring(0, 24);
        }
        return packageKey;
    }

    /**
     * Returns null when nothing is stored or when Base64 decoding or decryption fails. The
     * preference name is also passed to the cipher, and defaultValue goes through the same decode
     * and decrypt, so it only yields a result if it is already in stored form.
     */
    public static synchronized String readEncryptedPref(Context context, String key, String defaultValue, AppServices appServices) {
        String decrypted = null;
        try {
            String stored = PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue);
            if (!TextUtils.isEmpty(stored)) {
                String secretKey = getPackageKey(context);
                try {
                    byte[] bytes = CipherUtils.decrypt(secretKey, key, java.util.Base64.getDecoder().decode(stored));
                    decrypted = new String(bytes);
                } catch (Exception e) {
                }
            }
            // Logs only when something was stored but nothing came back, so an absent key is not
            // reported.
            if (!TextUtils.isEmpty(stored) && TextUtils.isEmpty(decrypted)) {
                AppUtils.logBizWithTag(appServices, "cp", "TriDesEncryptError", key);
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return decrypted;
    }

    /**
     * Returns 40 lowercase hex characters for the UTF-8 bytes, or null for blank input or any
     * digest failure.
     */
    public static String sha1Hex(String text) {
        try {
            if (CommonUtils.isBlank(text)) {
                return null;
            }
            MessageDigest instance = MessageDigest.getInstance("SHA-1");
            instance.update(text.getBytes("UTF-8"));
            byte[] digest = instance.digest();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < digest.length; i++) {
                // Formatter treats a negative Byte as unsigned for %x, so each byte yields exactly
                // two digits; -1 gives "ff".
                sb.append(String.format("%02x", Byte.valueOf(digest[i])));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A missing key or JSON null gives null, as does a negative number; a non-numeric value reads
     * as 0 through optLong.
     */
    public static final Long optLongOrNull(JSONObject json, String key) {
        long optLong;
        if (json == null || json.isNull(key) || (optLong = json.optLong(key)) < 0) {
            return null;
        }
        return Long.valueOf(optLong);
    }

    /**
     * Missing, JSON-null and blank values all map to null; a non-blank value is returned as read,
     * not trimmed.
     */
    public static final String optStringOrNull(JSONObject json, String key) {
        if (json == null || json.isNull(key)) {
            return null;
        }
        String value = androidx.activity.SharedSteps.optString(json, key, "");
        if (StringUtils.isBlank(value)) {
            return null;
        }
        return value;
    }

    /**
     * Elements that are not JSON objects are skipped, so [{...}, 3, {...}] yields two entries; a
     * null array yields the shared empty list.
     */
    public static final List toObjectList(JSONArray array) {
        EmptyList emptyList = EmptyList.INSTANCE;
        if (array == null) {
            return emptyList;
        }
        ListBuilder builder = PayHelper.createBulletList();
        for (int i = 0; i < array.length(); i++) {
            JSONObject optJSONObject = array.optJSONObject(i);
            if (optJSONObject != null) {
                builder.add(optJSONObject);
            }
        }
        return PayHelper.sealList(builder);
    }

    /**
     * If the key is absent or not an object, it reports "<key> is required" through the argument
     * helper; the trailing null is reached only if that call returns normally.
     */
    public static final JSONObject requireObject(JSONObject json, String key) {
        JSONObject optJSONObject = json.optJSONObject(key);
        if (optJSONObject != null) {
            return optJSONObject;
        }
        androidx.activity.e_2.throwIllegalArgument(key.concat(" is required"));
        return null;
    }

    /**
     * Same lookup and error message as requireObject.
     */
    public static final JSONObject requireObjectStrict(JSONObject json, String key) {
        JSONObject optJSONObject = json.optJSONObject(key);
        if (optJSONObject != null) {
            return optJSONObject;
        }
        androidx.activity.e_2.throwIllegalArgument(key.concat(" is required"));
        return null;
    }

    /**
     * A missing, zero or negative duration is reported as invalid, while 90 returns 90; the
     * fallback of 0 passed to optInt makes a missing key invalid.
     */
    public static final int requireTargetDuration(JSONObject json) {
        int optInt = json.optInt("targetDurationSeconds", 0);
        Integer num = optInt;
        if (optInt <= 0) {
            num = null;
        }
        if (num != null) {
            return num.intValue();
        }
        androidx.activity.e_2.throwIllegalArgument("targetDurationSeconds is invalid");
        return 0;
    }

    /**
     * A blank or missing value is reported as required; a non-blank value is returned as read,
     * including any surrounding whitespace.
     */
    public static final String requireString(JSONObject json, String key) {
        String value = androidx.activity.SharedSteps.optString(json, key, "");
        if (!StringUtils.isBlank(value)) {
            return value;
        }
        androidx.activity.e_2.throwIllegalArgument(key.concat(" is required"));
        return null;
    }

    /**
     * Applies the same blank check and error as requireString and returns the value as read.
     */
    public static final String requireTrimmedString(JSONObject json, String key) {
        String value = androidx.activity.SharedSteps.optString(json, key, "");
        if (!StringUtils.isBlank(value)) {
            return value;
        }
        androidx.activity.e_2.throwIllegalArgument(key.concat(" is required"));
        return null;
    }

    /**
     * Keys whose value reads as blank are left out, so the map holds only non-blank strings; a
     * null object yields the shared empty map.
     */
    public static final Map toStringMap(JSONObject json) {
        EmptyMap emptyMap = EmptyMap.INSTANCE;
        if (json == null) {
            return emptyMap;
        }
        MapBuilder mapBuilder = new MapBuilder();
        Iterator<String> it = json.keys();
        it.getClass();
        while (it.hasNext()) {
            String key = (String) it.next();
            String value = androidx.activity.SharedSteps.optString(json, key, "");
            if (StringUtils.isBlank(value)) {
                value = null;
            }
            if (value != null) {
                key.getClass();
                mapBuilder.put(key, value);
            }
        }
        return mapBuilder.build();
    }

    /**
     * Each element is trimmed and blanks are dropped, so [" a ", "", "b"] becomes ["a", "b"]; a
     * null array yields the empty list.
     */
    public static final List toStringList(JSONArray array) {
        EmptyList emptyList = EmptyList.INSTANCE;
        if (array == null) {
            return emptyList;
        }
        ListBuilder builder = PayHelper.createBulletList();
        for (int i = 0; i < array.length(); i++) {
            String raw = array.optString(i, "");
            raw.getClass();
            String value = StringUtils.trim(raw).toString();
            if (StringUtils.isBlank(value)) {
                value = null;
            }
            if (value != null) {
                builder.add(value);
            }
        }
        return PayHelper.sealList(builder);
    }

    /**
     * Stores the Base64 of the encrypted platform-default bytes of value. If value is null or
     * encryption fails, encrypted stays null and putString(key, null) removes the key. The error
     * is logged only when a non-empty value failed, and apply writes asynchronously.
     */
    public static synchronized void writeEncryptedPref(Context context, String key, String value, AppServices appServices) {
        try {
            String secretKey = getPackageKey(context);
            String encrypted = null;
            try {
                encrypted = java.util.Base64.getEncoder().encodeToString(CipherUtils.encrypt(secretKey, key, value.getBytes()));
            } catch (Exception e) {
            }
            if (!TextUtils.isEmpty(value) && TextUtils.isEmpty(encrypted)) {
                AppUtils.logBizWithTag(appServices, "cp", "TriDesDecryptError", key);
            }
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, encrypted).apply();
        } catch (Throwable th) {
            AppUtils.logException(th);
        }
    }

    /**
     * Returns 0 when granted, -1 when the permission itself is denied or no package is found, and
     * -2 when the permission is held but its app op is not allowed.
     */
    public static int checkAppPermission(Context context, String permission) {
        int myPid = android.os.Process.myPid();
        int myUid = android.os.Process.myUid();
        String packageName = context.getPackageName();
        if (context.checkPermission(permission, myPid, myUid) == -1) {
            return -1;
        }
        // A permission with no matching app op counts as granted once the plain check above has
        // passed.
        String opName = AppOpsManagerCompat.permissionToOp(permission);
        if (opName == null) {
            return 0;
        }
        // If the context reports no package name, the first package registered for this uid is
        // used instead.
        if (packageName == null) {
            String[] packagesForUid = context.getPackageManager().getPackagesForUid(myUid);
            if (packagesForUid == null || packagesForUid.length <= 0) {
                return -1;
            }
            packageName = packagesForUid[0];
        }
        int currentUid = android.os.Process.myUid();
        String currentPackageName = context.getPackageName();
        int mode;
        if (currentUid == myUid && Objects.equals(currentPackageName, packageName)) {
            // From API 29 the op is checked for the calling uid, and only if that is allowed (mode
            // 0) is it checked again for this app's own uid and op package.
            if (Build.VERSION.SDK_INT >= 29) {
                AppOpsManager appOpsManager = context.getSystemService(AppOpsManager.class);
                mode = appOpsManager.checkOpNoThrow(opName, Binder.getCallingUid(), packageName);
                if (mode == 0) {
                    mode = appOpsManager.checkOpNoThrow(opName, myUid, context.getOpPackageName());
                }
            } else {
                mode = AppOpsManagerCompat.noteProxyOpNoThrow(context, opName, packageName);
            }
        } else {
            mode = AppOpsManagerCompat.noteProxyOpNoThrow(context, opName, packageName);
        }
        // Every mode other than allowed, whether ignored, errored or default, collapses to -2.
        return mode != 0 ? -2 : 0;
    }

    /**
     * Only paths starting with '/' are accepted: "/items" becomes the base URL followed by
     * "/items". An empty or relative path is reported instead, and the null return is reached only
     * if that report returns.
     */
    public static final String resolveAbsolutePath(CloudGatewayConfig cloudGatewayConfig, String path) {
        cloudGatewayConfig.getClass();
        if (path.length() > 0 && isCharEqual(path.charAt(0), '/', false)) {
            return cloudGatewayConfig.getBaseUrl() + path;
        }
        androidx.activity.e_2.throwIllegalArgument("commerce_path_must_be_absolute");
        return null;
    }

    /**
     * Each call yields a fresh random id in the form "android:" followed by the UUID text.
     */
    public static String generateAppId() {
        UUID randomUUID = UUID.randomUUID();
        randomUUID.getClass();
        return "android:" + randomUUID;
    }

    /**
     * Builds an explicit intent for the product screen, with the content code under the
     * "commerce_content_code" extra; nothing is started here.
     */
    public static Intent buildProductIntent(Context context, String contentCode) {
        Intent putExtra = new Intent(context, CommerceProductActivity.class).putExtra("commerce_content_code", contentCode);
        putExtra.getClass();
        return putExtra;
    }

    /**
     * A SuspendLambda body is created directly through its create method; any other body goes
     * through the generic unintercepted builder. Neither path starts or intercepts the coroutine,
     * so callers pair it with interceptContinuation before resuming.
     */
    public static Continuation wrapCoroutine(Continuation receiver, Continuation completion, CoroutineBody coroutineBody) {
        coroutineBody.getClass();
        if (coroutineBody instanceof SuspendLambda) {
            return ((SuspendLambda) coroutineBody).create(completion, (Object) receiver);
        }
        return kotlin.coroutines.intrinsics.IntrinsicsKt.createCoroutineUnintercepted(coroutineBody, receiver, completion);
    }

    /**
     * Picks one label by fixed precedence, where the first matching test wins. Dream runs have
     * their own chain; other runs weigh generation, playback, schedule status, errors and expiry,
     * then fall back on jobState and interrupted.
     */
    public static String statusLabel(MorningRunRecord morningRunRecord, long now, MorningJobState jobState, boolean interrupted) {
        long prepareAt = morningRunRecord.prepareTriggerMillis;
        boolean usedFallbackAudio = morningRunRecord.playedFallback;
        boolean generated = morningRunRecord.generationSuccess;
        RouteKind deliveryPath = morningRunRecord.deliveryPath;
        String prepareStage = morningRunRecord.prepStage;
        boolean played = morningRunRecord.playedPreparedAudio;
        String errorMessage = morningRunRecord.errorMessage;
        PlaybackState playbackResult = morningRunRecord.playbackResult;
        long scheduledAt = morningRunRecord.targetPlaybackMillis;
        String scheduleStatus = morningRunRecord.scheduleStatus;
        boolean isDream = isDream(morningRunRecord);
        PlaybackState errorState = PlaybackState.ERROR;
        RouteKind fallbackRoute = RouteKind.FALLBACK;
        PlaybackState completedState = PlaybackState.COMPLETED;
        RouteKind rescueRoute = RouteKind.RESCUE;
        if (isDream) {
            boolean expired;
            if (scheduledAt <= 0) {
                expired = false;
            } else {
                Object obj = RunLogStore.LOCK;
                // more than 10 minutes past the scheduled time
                expired = scheduledAt + 600000 < now;
            }
            // A rescued run whose playback completed outranks every other outcome, including an
            // error message.
            if (deliveryPath == rescueRoute && playbackResult == completedState) {
                return "晚梦 · 已补回";
            }
            if (deliveryPath == fallbackRoute) {
                return "晚梦 · 备用提示";
            }
            if (playbackResult == errorState) {
                return "晚梦 · 播放未完成";
            }
            if (morningRunRecord.playbackEndedAtMillis > 0) {
                return "晚梦 · 已播放";
            }
            if (morningRunRecord.playbackStartedAtMillis > 0) {
                return "晚梦 · 播放中";
            }
            if (!StringUtils.isBlank(errorMessage)) {
                return "晚梦 · 失败";
            }
            // Expiry is checked only after playback and error tests, so a run that has started or
            // finished playback never shows as expired.
            if (expired) {
                return "晚梦 · 已过期";
            }
            List list = morningRunRecord.phaseTrace;
            if (!list.isEmpty()) {
                Iterator it = list.iterator();
                while (it.hasNext()) {
                    if (StringUtils.startsWith((String) it.next(), "dream_prepare_recovery", true)) {
                        return "晚梦 · 准备恢复中";
                    }
                }
            }
            // A schedule still in the future reads as pending; a past one with no other signal
            // ends on the final label.
            if (scheduledAt > now) {
                return "晚梦 · 待播放";
            }
            return "晚梦 · 播放待确认";
        }
        // Any generation, playback, fallback, schedule failure or error counts as an outcome, and
        // expiry below is considered only when there is none.
        boolean hasOutcome = generated || played || usedFallbackAudio || Intrinsics.areEqual(scheduleStatus, "failed") || Intrinsics.areEqual(scheduleStatus, "permission_denied") || !StringUtils.isBlank(errorMessage);
        boolean expired = false;
        if (!hasOutcome && scheduledAt > 0) {
            Object obj2 = RunLogStore.LOCK;
            expired = scheduledAt + 600000 < now;
        }
        boolean prepareStarted = morningRunRecord.prepStartedAtMillis > 0 || !StringUtils.isBlank(prepareStage);
        // With now at 1000, a prepareAt of 2000 means awaiting preparation, 500 means it should
        // have started and has not, and 0 matches neither, since prepareNotStarted needs at least
        // 1.
        boolean awaitingPrepare = !hasOutcome && Intrinsics.areEqual(scheduleStatus, "success") && prepareAt > now && !prepareStarted;
        boolean prepareNotStarted = !hasOutcome && Intrinsics.areEqual(scheduleStatus, "success") && 1 <= prepareAt && prepareAt <= now && !prepareStarted;
        if (deliveryPath == rescueRoute && playbackResult == completedState) {
            return "已补回 · 正式内容";
        }
        if (deliveryPath == fallbackRoute) {
            return "本次使用备用声音";
        }
        if (playbackResult == errorState) {
            return "播放未完成";
        }
        // The order matters: generated and played together win over fallback audio, which wins
        // over played alone.
        if (generated && played) {
            return "生成成功 · 已播放";
        }
        if (usedFallbackAudio) {
            return "备用音频";
        }
        if (played) {
            return "已播放";
        }
        // Everything below handles runs without a generated result; a generated one that was not
        // played ends at the last return as success.
        if (!generated) {
            if (Intrinsics.areEqual(scheduleStatus, "failed")) {
                return "调度失败";
            }
            if (Intrinsics.areEqual(scheduleStatus, "permission_denied")) {
                return "权限不足";
            }
            // A non-blank error message skips the expiry and preparation checks and goes straight
            // to the generation-failed label.
            if (StringUtils.isBlank(errorMessage)) {
                if (expired) {
                    return "已过期";
                }
                if (awaitingPrepare) {
                    return "待准备";
                }
                if (prepareNotStarted) {
                    return "准备未启动";
                }
                if (!StringUtils.isBlank(prepareStage)) {
                    return "准备中(" + prepareStage + ')';
                } else if (jobState == MorningJobState.READY) {
                    return "生成成功";
                } else {
                    if (jobState != MorningJobState.FAILED) {
                        // A null jobState or an uninterrupted job reads as in progress; an
                        // interrupted one reads as expired when the scheduled time has passed, and
                        // as recoverable otherwise.
                        return (jobState == null || !interrupted) ? "进行中" : scheduledAt < now ? "准备中断/已过期" : "准备中断，可恢复";
                    }
                    return "生成失败";
                }
            } else {
                return "生成失败";
            }
        } else {
            return "生成成功";
        }
    }

    /**
     * With ignoreCase, both characters are compared upper-cased, then lower-cased from those upper
     * forms, which covers letters whose case mappings do not round-trip. resolveAbsolutePath calls
     * it with ignoreCase false, which reduces it to plain equality.
     */
    public static final boolean isCharEqual(char first, char second, boolean ignoreCase) {
        if (first == second) {
            return true;
        }
        if (!ignoreCase) {
            return false;
        }
        char firstUpper = Character.toUpperCase(first);
        char secondUpper = Character.toUpperCase(second);
        return firstUpper == secondUpper || Character.toLowerCase(firstUpper) == Character.toLowerCase(secondUpper);
    }

    /**
     * Same as formatHourMinute, but with seconds, using the default locale and time zone.
     */
    public static String formatTime(long millis) {
        String format = new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new java.util.Date(millis));
        format.getClass();
        return format;
    }

    /**
     * A value of 1536 gives "2KB", since %.0f rounds half up; 1572864 gives "1.5MB"; 0 or negative
     * gives "". The decimal separator follows the default locale.
     */
    public static String formatFileSize(long bytes) {
        if (bytes >= 1048576) {
            Object[] objArr = {Double.valueOf(bytes / 1048576.0d)};
            return String.format("%.1fMB", Arrays.copyOf(objArr, objArr.length));
        } else if (bytes >= 1024) {
            Object[] objArr2 = {Double.valueOf(bytes / 1024.0d)};
            return String.format("%.0fKB", Arrays.copyOf(objArr2, objArr2.length));
        } else if (bytes > 0) {
            return bytes + "B";
        } else {
            return "";
        }
    }

    /**
     * Sunday (1) maps to (1 + 5) % 7 = 6, the last weekday entry, and Monday (2) maps to 0; times
     * of zero or below give "".
     */
    public static String formatDateWithWeekday(long timeInMillis) {
        if (timeInMillis <= 0) {
            return "";
        }
        Calendar instance = Calendar.getInstance();
        instance.setTimeInMillis(timeInMillis);
        // DAY_OF_WEEK starts at Sunday = 1; the weekday list starts at Monday
        return new SimpleDateFormat("MM-dd", Locale.getDefault()).format(instance.getTime()) + " " + ((String) RunLogStore.WEEKDAYS.get((instance.get(7) + 5) % 7));
    }

    /**
     * Joins the date-and-weekday text with the HH:mm time; the Calendar round trip leaves the
     * millisecond value unchanged, so both parts describe the same instant.
     */
    public static String formatTimestamp(long timeInMillis) {
        if (timeInMillis <= 0) {
            return "";
        }
        Calendar instance = Calendar.getInstance();
        instance.setTimeInMillis(timeInMillis);
        return formatDateWithWeekday(timeInMillis) + " " + formatHourMinute(instance.getTimeInMillis());
    }

    /**
     * Wraps the continuation with the interceptor from its context, so resumption runs where that
     * interceptor dispatches it.
     */
    public static Continuation interceptContinuation(Continuation continuation) {
        return kotlin.coroutines.intrinsics.IntrinsicsKt.intercepted(continuation);
    }
}
