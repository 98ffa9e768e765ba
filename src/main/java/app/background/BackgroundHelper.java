/*
 * Collects static helpers for a playback service and its network layer. Failure checks walk a
 * throwable's cause-like sequence looking for HttpException, cancellation types or telltale
 * message text. Playback checks compare the running ChenhuaPlaybackService with the command record
 * kept in the "chenhua_playback" shared preferences, which clearPlaybackState resets. Parsers read
 * semicolon-separated key={value} result strings, and buildSearchRequest turns a MorningPrepConfig
 * into a WebContentPreference. The manufacturer dialog and the settings-screen list share one
 * detection order, so both always pick the same family, while the abstract instance methods form a
 * drag-and-capture callback contract for subclasses.
 */
package app.background;

import kotlin.jvm.internal.Intrinsics;
import app.review.DispatchTask;
import app.review.TextTransform;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.ColorStateListDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.os.StrictMode;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import app.briefing.DispatchAction;

import app.tuple.Failure;

import app.tuple.Pair;

import app.ui.actions.ActivityActionRunnable;

import support.AppUtils;
import app.dream.support.PayHelper;

import app.chunking.MapUtils;
import app.chunking.ListUtils;
import kotlin.collections.EmptyList;

import app.text.StringUtils;


import cn.alravio.chenhua.ChenhuaPlaybackService;

import app.dream.GenerationException;
import app.dream.HttpRequestClient;
import app.dream.HttpException;
import app.dream.RequestCancelledException;
import app.dream.PlaybackIoException;
import app.dream.RequestSession;
import app.dream.TopicNormalizer;
import app.dream.WebContentPreference;
import app.dream.WebTopic;



import app.net.RequestExecutor;

import services.AppServices;

import kotlin.sequences.SequencesKt;

import app.playback.OemAutoStartAction;
import app.playback.OemGuideInfo;
import app.playback.PlaybackSession;
import app.playback.MorningPrepConfig;
import app.playback.PreparationHelper;

import account.preferences.MappingFunction;

import app.drag.DragCallbackArg;
import app.drag.DragSession;
import app.drag.ViewTarget;

import app.scroll.ScrollTarget;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public abstract class BackgroundHelper {

    /**
     * Static and shared by all callers. applyGroupFlag clears it the first time suppressLayout
     * turns out to be missing below API 29, and the call is not tried again in this process.
     */
    public static boolean nativeApiAvailable = true;

    /**
     * Returns true only when a command matching target, mode and runId is recorded on the live
     * service, is persisted as in flight in the preferences, and carries a persisted start time
     * equal to the published session's startTimeoutMillis. Every failed check returns false. A
     * missing service, a stopped or terminated preparation, an exhausted budget or a stale
     * preference record therefore all read as not in flight.
     */
    public static boolean isCommandInFlight(long target, Context context, String mode, String runId) {
        ChenhuaPlaybackService service = (ChenhuaPlaybackService) ChenhuaPlaybackService.INSTANCE.get();
        if (service != null && service.preparationRunning.get() && !service.terminated) {
            PlaybackSession session = (PlaybackSession) service.publishedSession.get();
            if (session == null) {
                return false;
            }
            // A session with 0 or fewer milliseconds of budget left counts as over, even if the
            // preference flag is still set.
            if (session.budget.remainingMillis() <= 0L) {
                return false;
            }
            boolean modeMatches = Intrinsics.areEqual(service.commandMode, mode);
            if (modeMatches && service.commandTarget == target && Intrinsics.areEqual(service.commandRunId, runId)) {
                // Mode 0 is Context.MODE_PRIVATE. The application context is used, so the same
                // preference file is read whatever context the caller passes.
                SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences("chenhua_playback", 0);
                long startedAt = sharedPreferences.getLong("playback_command_started_at", 0);
                boolean inFlight = sharedPreferences.getBoolean("playback_command_in_flight", false);
                if (inFlight) {
                    // Missing or null stored strings fall back to "", so a null stored mode only
                    // matches a mode argument of "".
                    String str = "";
                    String storedMode = sharedPreferences.getString("playback_command_mode", str);
                    if (storedMode == null) {
                        storedMode = str;
                    }
                    if (storedMode.equals(mode)) {
                        long storedTarget = sharedPreferences.getLong("playback_command_target", 0);
                        if (storedTarget != target) {
                            return false;
                        }
                        String storedRunId = sharedPreferences.getString("playback_command_run_id", str);
                        if (storedRunId != null) {
                            str = storedRunId;
                        }
                        // Comparing the start time ties the preference record to this particular
                        // session. A record left behind with a different startTimeoutMillis does
                        // not count.
                        return str.equals(runId) && startedAt == session.startTimeoutMillis;
                    }
                    return false;
                }
                return false;
            }
            return false;
        }
        return false;
    }

    /**
     * A pending command counts as playing first. Otherwise the service's current run, target and
     * mode must all match, media must have started, and the MediaPlayer must report that it is
     * playing.
     */
    public static boolean isPlayingTarget(long target, Context context, String mode, String runId) {
        Object playing;
        ChenhuaPlaybackService service = (ChenhuaPlaybackService) ChenhuaPlaybackService.INSTANCE.get();
        if (service == null) {
            return false;
        }
        if (isCommandInFlight(target, context, mode, runId)) {
            return true;
        }
        boolean runMatches = Intrinsics.areEqual(service.currentRunId, runId);
        if (runMatches && service.currentTargetMillis == target && Intrinsics.areEqual(service.currentMode, mode) && service.mediaStarted) {
            boolean isPlaying = false;
            // MediaPlayer.isPlaying can throw, for example on a released player. The throwable is
            // wrapped in Failure so that case reads as not playing instead of propagating.
            try {
                MediaPlayer mediaPlayer = service.mediaPlayer;
                playing = Boolean.valueOf(mediaPlayer != null && mediaPlayer.isPlaying());
            } catch (Throwable th) {
                playing = new Failure(th);
            }
            if (!(playing instanceof Failure) && (Boolean) playing) {
                isPlaying = true;
            }
            return isPlaying;
        }
        return false;
    }

    /**
     * An error code containing "integrity" vetoes a retry. Otherwise the first HttpException found
     * decides: status 408, 429 or any 5xx is retryable. Example: 503 gives true, 404 gives false,
     * and a sequence with no HttpException gives false.
     */
    public static boolean isRetryableHttpError(Throwable th) {
        String errorCode = BackgroundHelper.errorCode(th);
        if (!StringUtils.contains(errorCode, "integrity", true)) {
            // The sequence starts at th itself, and each further element comes from the
            // TextTransform(22) step. The loop stops at the first HttpException.
            Iterator iterator = SequencesKt.generateSequence(th, new TextTransform(22)).iterator();
            Object found = null;
            while (true) {
                if (!iterator.hasNext()) {
                    break;
                }
                Object next = iterator.next();
                if (next instanceof HttpException) {
                    found = next;
                    break;
                }
            }
            if (!(found instanceof HttpException)) {
                found = null;
            }
            HttpException httpException = (HttpException) found;
            if (httpException == null) {
                return false;
            }
            int statusCode = httpException.statusCode;
            return ListUtils.listOf(408, 429).contains(statusCode) || 500 <= statusCode && statusCode < 600;
        }
        return false;
    }

    /**
     * Classifies a failure as a plain network problem by its message text. Cancellations, and any
     * chain that holds an HttpException or PlaybackIoException, are excluded first, so those
     * failures are never judged by text.
     */
    public static boolean isNetworkError(Throwable th) {
        th.getClass();
        if (!isCancellation(th)) {
            List<Throwable> chain = SequencesKt.toList(SequencesKt.generateSequence(th, new TextTransform(23)));
            if (!chain.isEmpty()) {
                Iterator it = chain.iterator();
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    }
                    Throwable cause = (Throwable) it.next();
                    if ((cause instanceof HttpException) || (cause instanceof PlaybackIoException)) {
                        return false;
                    }
                }
            }
            // Each element contributes its message, or its simple class name when the message is
            // null. An exception without a message can therefore still match by type: a bare
            // SocketException becomes "socketexception".
            ArrayList arrayList = new ArrayList<String>(ListUtils.collectionSizeOrDefault(chain));
            Iterator it3 = chain.iterator();
            while (it3.hasNext()) {
                Throwable cause = (Throwable) it3.next();
                String message = cause.getMessage();
                if (message == null) {
                    message = cause.getClass().getSimpleName();
                }
                arrayList.add(message);
            }
            // Lower-casing with Locale.ROOT keeps matching independent of the device language.
            // Every marker below is lower case.
            String lowerCase = ListUtils.joinToString(arrayList, " ", null, null, null, 62).toLowerCase(Locale.ROOT);
            lowerCase.getClass();
            // Content-validation markers are checked before the network markers and veto them. For
            // example, "hash mismatch after connection reset" returns false even though it
            // mentions a reset.
            List<String> strs = ListUtils.listOf(
                    "integrity", "hash mismatch", "length mismatch", "length_mismatch",
                    "etag_mismatch", "content_type", "response too large", "response_too_large"
            );
            if (!strs.isEmpty()) {
                for (String marker : strs) {
                    if (StringUtils.contains(lowerCase, marker, false)) {
                        return false;
                    }
                }
            }
            if (!chain.isEmpty()) {
                for (Throwable cause : chain) {
                }
            }
            // One matching substring is enough. Short markers such as "reset", "eof", "dns" and
            // "network" also match inside longer words. Example: "Connection reset by peer"
            // lowercases to text containing "connection reset" and returns true.
            List<String> strs2 = ListUtils.listOf(
                    "software caused connection abort",
                    "connection abort",
                    "socketexception",
                    "socket closed",
                    "\u7f51\u5173\u8fde\u63a5\u5931\u8d25",
                    "\u7f51\u5173\u8fde\u63a5\u4e2d\u65ad",
                    "\u7f51\u5173\u8fde\u63a5\u8d85\u65f6",
                    "\u7f51\u5173\u54cd\u5e94\u8d85\u65f6",
                    "\u7f51\u5173\u57df\u540d\u89e3\u6790\u5931\u8d25",
                    "unable to resolve host",
                    "unknownhost",
                    "no address associated",
                    "name resolution",
                    "dns",
                    "connection closed",
                    "connection reset",
                    "timeout",
                    "timed out",
                    "reset",
                    "unexpected end",
                    "eof",
                    "failed to connect",
                    "network"
            );
            if (!strs2.isEmpty()) {
                for (String marker : strs2) {
                    if (StringUtils.contains(lowerCase, marker, false)) {
                        return true;
                    }
                }
            }
        }
        // Also reached when th is a cancellation or when no marker matched.
        return false;
    }

    /**
     * Maps the whole content behind uri read-only into memory. Returns null when the resolver
     * yields no descriptor or any IOException occurs, including a missing file. Other exceptions
     * from the resolver, such as SecurityException, are not caught.
     */
    public static MappedByteBuffer mapUriToBuffer(Context context, Uri uri) {
        try {
            ContentResolver contentResolver = context.getContentResolver();
            ParcelFileDescriptor openFileDescriptor = contentResolver.openFileDescriptor(uri, "r", null);
            if (openFileDescriptor == null) {
                return null;
            }
            // The descriptor and the stream are both closed on return. The MappedByteBuffer stays
            // valid anyway, because a mapping does not depend on the channel that created it.
            try (ParcelFileDescriptor descriptor = openFileDescriptor;
                 FileInputStream fileInputStream = new FileInputStream(descriptor.getFileDescriptor())) {
                FileChannel channel = fileInputStream.getChannel();
                // Mapping from offset 0 to channel.size() covers the whole file as it stands at
                // this moment.
                return channel.map(FileChannel.MapMode.READ_ONLY, 0L, channel.size());
            }
        } catch (IOException unused) {
            return null;
        }
    }

    /**
     * Shows a step-by-step background-settings guide for the detected manufacturer family, and
     * returns without a dialog for any other manufacturer. The manufacturer name is lower-cased
     * with the default locale and tested by substring in a fixed order, so the first family that
     * matches wins. Each guide carries the first entry of getAutoStartSettings, or null when that
     * list is empty.
     */
    public static void showVendorBackgroundDialog(Activity activity, ActivityActionRunnable activityActionRunnable) {
        String lowerCase = Build.MANUFACTURER;
        Locale locale = Locale.getDefault();
        locale.getClass();
        lowerCase = lowerCase.toLowerCase(locale);
        lowerCase.getClass();
        OemGuideInfo oemGuideInfo;
        boolean xiaomi = StringUtils.contains(lowerCase, "xiaomi", false);
        boolean redmi = StringUtils.contains(lowerCase, "redmi", false);
        if (!xiaomi && !redmi) {
            boolean huawei = StringUtils.contains(lowerCase, "huawei", false);
            boolean honor = StringUtils.contains(lowerCase, "honor", false);
            if (!huawei && !honor) {
                boolean oppo = StringUtils.contains(lowerCase, "oppo", false);
                boolean realme = StringUtils.contains(lowerCase, "realme", false);
                boolean oneplus = StringUtils.contains(lowerCase, "oneplus", false);
                if (!oppo && !realme && !oneplus) {
                    boolean vivo = StringUtils.contains(lowerCase, "vivo", false);
                    boolean iqoo = StringUtils.contains(lowerCase, "iqoo", false);
                    if (!vivo && !iqoo) {
                        boolean meizu = StringUtils.contains(lowerCase, "meizu", false);
                        oemGuideInfo = null;
                        if (meizu) {
                            oemGuideInfo = new OemGuideInfo("魅族 后台运行设置", PayHelper.singletonListOf("① 「手机管家→权限管理→后台管理」→ 允许「晨话」后台运行"), (OemAutoStartAction) ListUtils.firstOrNull(BackgroundHelper.getAutoStartSettings()));
                        }
                    } else {
                        oemGuideInfo = new OemGuideInfo("vivo/iQOO 后台运行设置", ListUtils.listOf("① 点击「自启动」→ 允许「晨话」自启动", "② 「设置→电池→后台高耗电」→ 允许「晨话」", "③ 打开最近任务页 → 下拉「晨话」卡片锁定"), (OemAutoStartAction) ListUtils.firstOrNull(BackgroundHelper.getAutoStartSettings()));
                    }
                } else {
                    oemGuideInfo = new OemGuideInfo("OPPO/OnePlus 后台运行设置", ListUtils.listOf("① 点击「自启动」→ 允许「晨话」自启动", "② 打开最近任务页 → 下拉「晨话」卡片锁定", "③ 「设置→电池→省电模式→应用速冻」→ 关闭「晨话」的自动冻结"), (OemAutoStartAction) ListUtils.firstOrNull(BackgroundHelper.getAutoStartSettings()));
                }
            } else {
                oemGuideInfo = new OemGuideInfo("华为/荣耀 后台运行设置", ListUtils.listOf("① 点击「应用启动管理」→ 找到「晨话」→ 关闭「自动管理」", "② 在弹出的选项中，全部打开：自启动、关联启动、后台活动", "③ 进入「设置→应用→权限管理→特殊访问权限→忽略电池优化」→ 允许"), (OemAutoStartAction) ListUtils.firstOrNull(BackgroundHelper.getAutoStartSettings()));
            }
        } else {
            oemGuideInfo = new OemGuideInfo("小米/Redmi 后台运行设置", ListUtils.listOf("① 点击「自启动」→ 允许「晨话」自启动", "② 长按「晨话」图标 →「应用信息」→「省电策略」→ 选择「无限制」", "③ 打开最近任务页 → 长按「晨话」→ 锁定"), (OemAutoStartAction) ListUtils.firstOrNull(BackgroundHelper.getAutoStartSettings()));
        }
        if (oemGuideInfo == null) {
            return;
        }
        // The guide's steps are joined into one newline-separated dialog message.
        String message = TextUtils.join("\n", oemGuideInfo.steps);
        PreparationHelper.showConfirmDialog(activity, oemGuideInfo.title, message, "我已完成", new DispatchAction(activity, 27, activityActionRunnable), "关闭", null, new DispatchTask(14, activity), 1156);
    }

    /**
     * ViewGroup.suppressLayout is public from API 29. On older releases the method may be absent
     * at runtime, so that call is guarded by a NoSuchMethodError catch.
     */
    public static void applyGroupFlag(ViewGroup viewGroup, boolean enabled) {
        if (Build.VERSION.SDK_INT >= 29) {
            viewGroup.suppressLayout(enabled);
        } else if (nativeApiAvailable) {
            try {
                viewGroup.suppressLayout(enabled);
            } catch (NoSuchMethodError unused) {
                // Clearing the shared flag turns every later call below API 29 into a no-op.
                nativeApiAvailable = false;
            }
        }
    }

    /**
     * Returns the text inside the braces of entry str2 in a "key={value};key={value}" string.
     * Example: str "resultStatus={9000};memo={ok}" with str2 "memo" returns "ok". A missing key,
     * or any exception (which is logged), returns "?". str2 is placed into the pattern as given.
     */
    public static String extractSubValue(String str, String str2) {
        String value;
        try {
            // "(^|;)" anchors the key to the start or to just after a separator, so "xmemo={...}"
            // does not match "memo". The lazy "[^}]*?" stops at the first closing brace.
            Matcher matcher = Pattern.compile("(^|;)" + str2 + "=\\{([^}]*?)\\}").matcher(str);
            if (matcher.find()) {
                value = matcher.group(2);
            } else {
                value = "?";
            }
            return value;
        } catch (Throwable th) {
            AppUtils.logException(th);
            return "?";
        }
    }

    /**
     * Splits on ';' and maps each key to the text between "key={" and the segment's last '}'.
     * Example: "a={1};b={x}" gives {a=1, b=x}. A segment lacking "={" or '}', including an empty
     * input, makes substring throw StringIndexOutOfBoundsException; parseResultMap catches it.
     */
    public static HashMap parseKeyValueMap(String str) {
        String[] substring = str.split(";");
        HashMap hashMap = new HashMap();
        int length = substring.length;
        int i = 0;
        while (i < length) {
            String str2 = substring[i];
            String substring2 = str2.substring(0, str2.indexOf("={"));
            hashMap.put(substring2, str2.substring(str2.indexOf(substring2 + "={") + (substring2 + "={").length(), str2.lastIndexOf("}")));
            i++;
        }
        return hashMap;
    }

    /**
     * Returns the parsed map when str is well formed. On any parse exception it logs under
     * "biz"/"FormatResultEx" and returns a fallback holding resultStatus and memo from
     * PayResultStatus for code 6001, plus an empty result.
     */
    public static HashMap parseResultMap(AppServices appServices, String str) {
        int resultCode = androidx.activity.PayResultStatus.forCode(6001);
        HashMap hashMap = new HashMap();
        hashMap.put("resultStatus", Integer.toString(androidx.activity.PayResultStatus.statusOf(resultCode)));
        hashMap.put("memo", androidx.activity.PayResultStatus.memoOf(resultCode));
        hashMap.put("result", "");
        try {
            return BackgroundHelper.parseKeyValueMap(str);
        } catch (Throwable th) {
            AppUtils.logBizError(appServices, "biz", "FormatResultEx", th);
            return hashMap;
        }
    }

    /**
     * Returns error.code from the JSON body of the first HttpException in the sequence. Example:
     * body {"error":{"code":"integrity_failed"}} returns "integrity_failed", which
     * isRetryableHttpError treats as not retryable. Returns "" when there is no HttpException, the
     * body is not JSON, or there is no error object.
     */
    public static String errorCode(Throwable th) {
        th.getClass();
        Iterator iterator = SequencesKt.generateSequence(th, new TextTransform(24)).iterator();
        String str = null;
        Object found = null;
        while (true) {
            if (!iterator.hasNext()) {
                break;
            }
            Object next = iterator.next();
            if (next instanceof HttpException) {
                found = next;
                break;
            }
        }
        if (!(found instanceof HttpException)) {
            found = null;
        }
        HttpException httpException = (HttpException) found;
        if (httpException != null) {
            try {
                JSONObject errorObject = new JSONObject(httpException.errorBody).optJSONObject("error");
                if (errorObject != null) {
                    // optString yields "" when "code" is absent, so an error object without a code
                    // also ends as "".
                    str = errorObject.optString("code");
                }
                if (str != null) {
                    return str;
                }
            } catch (Exception unused) {
            }
        }
        return "";
    }

    /**
     * Returns the value of the last "externalSdkData" entry in a ';'-separated string, with its
     * first and last characters dropped. Example: "externalSdkData={abc}" gives "abc". Keys and
     * values are trimmed, and only the first '=' splits, so values may contain '='. Returns null
     * when the key is absent.
     */
    public static String extractExternalSdkData(String str) {
        String splits = null;
        try {
            for (String s : str.split(";")) {
                String[] pair = s.split("=", 2);
                if (pair.length == 2) {
                    String left = pair[0].trim();
                    String right = pair[1].trim();
                    if (TextUtils.equals(left, "externalSdkData")) {
                        // A value shorter than two characters makes substring throw. The exception
                        // is logged below and whatever was found before it is returned.
                        splits = right.substring(1, right.length() - 1);
                    }
                }
            }
        } catch (Throwable th) {
            AppUtils.logException(th);
        }
        return splits;
    }

    /**
     * Cancels every tracked RequestSession whose operation equals operation, passing reason, then
     * records one "http_owner_cancelled" trace per distinct session logTag with that group's
     * count. A blank operation does nothing and records no trace. getClass makes null operation or
     * logTag throw NullPointerException.
     */
    public static void cancelRequestsForOwner(String operation, String reason, String logTag) {
        operation.getClass();
        logTag.getClass();
        RequestExecutor eventBinding = HttpRequestClient.eventBinding;
        if (!StringUtils.isBlank(operation)) {
            // All matches are collected before any cancel call, so the cancel loop runs over a
            // fixed list while the concurrent key set may still change.
            List list = new ArrayList();
            for (Object obj : (ConcurrentHashMap.KeySetView) eventBinding.target) {
                if (Intrinsics.areEqual(((RequestSession) obj).operation, operation)) {
                    list.add(obj);
                }
            }
            for (Object request : list) {
                ((RequestSession) request).cancel(reason);
            }
            // With no matches, a single trace with count 0 goes to the caller's logTag. This is
            // the only case that uses logTag.
            if (list.isEmpty()) {
                eventBinding.trace(logTag, "http_owner_cancelled", MapUtils.mapOf(new Pair("reason", reason), new Pair("count", 0)));
                return;
            }
            // LinkedHashMap keeps tags in first-seen order. Example: sessions tagged A, B, A
            // produce a trace for A with count 2, then one for B with count 1.
            Map grouped = new LinkedHashMap();
            for (Object request : list) {
                String requestLogTag = ((RequestSession) request).logTag;
                Object group = grouped.get(requestLogTag);
                if (group == null) {
                    group = new ArrayList();
                    grouped.put(requestLogTag, group);
                }
                ((List) group).add(request);
            }
            Iterator it2 = grouped.entrySet().iterator();
            while (it2.hasNext()) {
                Map.Entry entry = (Map.Entry) it2.next();
                String entryLogTag = (String) entry.getKey();
                List requests = (List) entry.getValue();
                eventBinding.trace(entryLogTag, "http_owner_cancelled", MapUtils.mapOf(new Pair("reason", reason), new Pair("count", requests.size())));
            }
        }
    }

    /**
     * Resets the active-playback fields to empty values and removes every command key that
     * isCommandInFlight reads. After this, isCommandInFlight sees in-flight false. commit writes
     * to disk before returning, unlike apply.
     */
    public static void clearPlaybackState(Context context) {
        context.getSharedPreferences("chenhua_playback", 0).edit().putBoolean("playback_active", false).putString("playback_mode", "").putLong("playback_target", 0).putLong("playback_started_at", 0).putString("playback_run_id", "").putBoolean("playback_command_in_flight", false).remove("playback_command_mode").remove("playback_command_target").remove("playback_command_run_id").remove("playback_command_started_at").remove("playback_expected_finish_at").commit();
    }

    /**
     * Copies raw resource resId into file in 1 KB chunks, replacing any earlier content. Returns
     * true at end of stream and false on an IOException while opening or writing. Both streams are
     * closed on every path. A Resources.NotFoundException from openRawResource is not caught.
     */
    public static boolean copyRawResourceToFile(File file, Resources resources, int resId) {
        InputStream inputStream = resources.openRawResource(resId);
        try {
            // allowThreadDiskWrites loosens StrictMode for this thread and returns the previous
            // policy, which the finally block restores on every exit.
            StrictMode.ThreadPolicy allowThreadDiskWrites = StrictMode.allowThreadDiskWrites();
            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(file, false);
                byte[] bArr = new byte[1024];
                while (true) {
                    int read = inputStream.read(bArr);
                    if (read == -1) {
                        return true;
                    }
                    fileOutputStream.write(bArr, 0, read);
                }
            } catch (IOException e) {
                e.getMessage();
                return false;
            } finally {
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException ignored) {
                    }
                }
                StrictMode.setThreadPolicy(allowThreadDiskWrites);
            }
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Uses the same first-match walk as errorCode, but steps with MappingFunction(0). Returns the
     * first HttpException, or null if none occurs.
     */
    public static final HttpException findFirstApiException(Throwable th) {
        Object found = null;
        Iterator iterator = SequencesKt.generateSequence(th, new MappingFunction(0)).iterator();
        while (true) {
            if (!iterator.hasNext()) {
                break;
            }
            Object next = iterator.next();
            if (next instanceof HttpException) {
                found = next;
                break;
            }
        }
        if (!(found instanceof HttpException)) {
            found = null;
        }
        return (HttpException) found;
    }

    /**
     * Builds a WebContentPreference from config. Style "brief" becomes "light" and other styles
     * pass through unchanged. cityAware selects "focused" or "broad". A trimmed, non-blank city
     * becomes a single-entry "city" map; otherwise the map is null.
     */
    public static WebContentPreference buildSearchRequest(MorningPrepConfig config) {
        String scriptStyleFocus;
        String coherenceFocused;
        Map cityMap;
        String scriptStyle = config.scriptStyle;
        if (Intrinsics.areEqual(scriptStyle, "focus")) {
            scriptStyleFocus = "focus";
        } else if (Intrinsics.areEqual(scriptStyle, "brief")) {
            scriptStyleFocus = "light";
        } else {
            scriptStyleFocus = scriptStyle;
        }
        int targetDurationSeconds = config.targetDurationSeconds;
        List topics = ListUtils.toList(config.topics);
        String customRequest = config.customRequest;
        coherenceFocused = config.cityAware ? "focused" : "broad";
        String city = StringUtils.trim(config.locationCity).toString();
        if (StringUtils.isBlank(city)) {
            city = null;
        }
        if (city != null) {
            cityMap = Collections.singletonMap("city", city);
            cityMap.getClass();
        } else {
            cityMap = null;
        }
        // A null customRequest throws NullPointerException here, before the request is built.
        customRequest.getClass();
        List<String> normalizedTopics = TopicNormalizer.normalize(topics);
        String locationCoherenceHint;
        boolean focused = coherenceFocused.equals("focused");
        if (focused) {
            locationCoherenceHint = "focused";
        } else {
            locationCoherenceHint = "broad";
        }
        LinkedHashMap trimmedCityMap = null;
        if (cityMap != null) {
            LinkedHashMap val = new LinkedHashMap(MapUtils.mapCapacity(cityMap.size()));
            for (Map.Entry entry : (Set<Map.Entry>) cityMap.entrySet()) {
                val.put(entry.getKey(), StringUtils.trim((String) entry.getValue()).toString());
            }
            trimmedCityMap = new LinkedHashMap();
            for (Map.Entry entry2 : (Set<Map.Entry>) val.entrySet()) {
                Object key = entry2.getKey();
                String value = (String) entry2.getValue();
                if (!StringUtils.isBlank(value)) {
                    trimmedCityMap.put(key, value);
                }
            }
            if (trimmedCityMap.isEmpty()) {
                trimmedCityMap = null;
            }
        }
        // The normalized topics are normalized once more for lookup. hasSearchTopic becomes true
        // at the first topic that maps to a WebTopic whose category is "search". Topics missing
        // from TopicNormalizer.topics are skipped.
        List<String> categories = TopicNormalizer.normalize(normalizedTopics);
        Map map = trimmedCityMap;
        boolean hasSearchTopic = false;
        if (!categories.isEmpty()) {
            Iterator it2 = categories.iterator();
            while (it2.hasNext()) {
                WebTopic webTopic = (WebTopic) TopicNormalizer.topics.get((String) it2.next());
                String category = webTopic != null ? webTopic.category : null;
                if (Intrinsics.areEqual(category, "search")) {
                    hasSearchTopic = true;
                    break;
                }
            }
        }
        return new WebContentPreference(scriptStyleFocus, targetDurationSeconds, true, hasSearchTopic, normalizedTopics, customRequest, "", "zh-CN", locationCoherenceHint, false, map);
    }

    /**
     * Returns the manufacturer's background or auto-start settings activities as
     * OemAutoStartAction entries, using the same detection order as showVendorBackgroundDialog.
     * Unmatched manufacturers get an empty list. Some families list several candidate components,
     * but showVendorBackgroundDialog uses only the first.
     */
    public static List getAutoStartSettings() {
        String lowerCase = Build.MANUFACTURER;
        Locale locale = Locale.getDefault();
        locale.getClass();
        lowerCase = lowerCase.toLowerCase(locale);
        lowerCase.getClass();
        boolean xiaomi = StringUtils.contains(lowerCase, "xiaomi", false);
        boolean redmi = StringUtils.contains(lowerCase, "redmi", false);
        if (!xiaomi && !redmi) {
            boolean huawei = StringUtils.contains(lowerCase, "huawei", false);
            boolean honor = StringUtils.contains(lowerCase, "honor", false);
            if (!huawei && !honor) {
                boolean oppo = StringUtils.contains(lowerCase, "oppo", false);
                boolean realme = StringUtils.contains(lowerCase, "realme", false);
                boolean oneplus = StringUtils.contains(lowerCase, "oneplus", false);
                if (!oppo && !realme && !oneplus) {
                    boolean vivo = StringUtils.contains(lowerCase, "vivo", false);
                    boolean iqoo = StringUtils.contains(lowerCase, "iqoo", false);
                    if (!vivo && !iqoo) {
                        boolean meizu = StringUtils.contains(lowerCase, "meizu", false);
                        if (meizu) {
                            return PayHelper.singletonListOf(new OemAutoStartAction(new ComponentName("com.meizu.safe", "com.meizu.safe.permission.BackgroundActivity"), "后台管理"));
                        }
                        return EmptyList.INSTANCE;
                    }
                    return ListUtils.listOf(
                            new OemAutoStartAction[]{new OemAutoStartAction(new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"), "后台启动管理"), new OemAutoStartAction(new ComponentName("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.BgStartUpManager"), "后台启动管理")}
                    );
                }
                return ListUtils.listOf(
                        new OemAutoStartAction[]{new OemAutoStartAction(new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"), "自启动管理"), new OemAutoStartAction(new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.startupapp.StartupAppListActivity"), "启动管理"), new OemAutoStartAction(new ComponentName("com.oppo.safe", "com.oppo.safe.permission.startup.StartupAppListActivity"), "自启动管理")}
                );
            }
            return ListUtils.listOf(
                    new OemAutoStartAction[]{new OemAutoStartAction(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"), "启动管理"), new OemAutoStartAction(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"), "后台保护")}
            );
        }
        return PayHelper.singletonListOf(new OemAutoStartAction(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"), "自启动管理"));
    }

    /**
     * A ColorDrawable yields a single-color list. ColorStateListDrawable exists only from API 29,
     * so the version check comes before the instanceof test. Any other drawable gives null.
     */
    public static ColorStateList getDrawableColor(Drawable drawable) {
        if (drawable instanceof ColorDrawable) {
            return ColorStateList.valueOf(((ColorDrawable) drawable).getColor());
        }
        if (Build.VERSION.SDK_INT >= 29 && (drawable instanceof ColorStateListDrawable)) {
            return ((ColorStateListDrawable) drawable).getColorStateList();
        }
        return null;
    }

    /**
     * Creates a new empty file in the cache directory named prefix plus an attempt number from 0
     * to 99, and returns it. Returns null when there is no cache directory or all 100 names are
     * taken or fail. createNewFile succeeds only if the name did not exist. Example: pid 1234 and
     * tid 1240 try ".font1234-1240-0" first.
     */
    public static File createTempFontFile(Context context) {
        File cacheDir = context.getCacheDir();
        if (cacheDir == null) {
            return null;
        }
        // Putting the process and thread ids in the prefix keeps names from different threads and
        // processes apart.
        String prefix = ".font" + android.os.Process.myPid() + "-" + android.os.Process.myTid() + "-";
        int attempt = 0;
        File file;
        while (true) {
            if (attempt >= 100) {
                file = null;
                break;
            }
            int nextAttempt = attempt + 1;
            file = new File(cacheDir, prefix + attempt);
            try {
                if (file.createNewFile()) {
                    break;
                }
            } catch (IOException unused) {
            }
            attempt = nextAttempt;
        }
        return file;
    }

    /**
     * True when any element of the sequence from th is a RequestCancelledException,
     * InterruptedException or CancellationException. A GenerationException also counts if its
     * message contains "cancelled"; a null message is treated as "".
     */
    public static boolean isCancellation(Throwable th) {
        th.getClass();
        for (Iterator iterator = SequencesKt.generateSequence(th, new TextTransform(25)).iterator(); iterator.hasNext(); ) {
            Throwable it = (Throwable) iterator.next();
            if (!(it instanceof RequestCancelledException) && !(it instanceof InterruptedException) && !(it instanceof CancellationException)) {
                if (!(it instanceof GenerationException)) {
                    continue;
                } else {
                    String message = it.getMessage();
                    if (message == null) {
                        message = "";
                    }
                    if (!StringUtils.contains(message, "cancelled", false)) {
                        continue;
                    }
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Subclasses supply the drag-and-capture behaviour through these abstract callbacks. Only the
     * range getters and onViewCaptured have defaults.
     */
    public abstract boolean isDragEnabled();
    public abstract View findChildAtPointer(int pointerId);
    public abstract void onDragStateChanged(int state);
    public abstract void onViewPositionChanged(View changedView, int left, int top);
    public abstract void onEdgeTouched(ViewTarget prevScale, ViewTarget nextScale);
    public abstract void onEdgeDragStarted(ViewTarget target, Thread oldValue);
    public abstract boolean onCheckRequested(DragSession gestureSession, DragCallbackArg transitionData);
    public abstract boolean onPayloadReceived(DragSession gestureSession, Object transitApi, Object deviceInit);
    public abstract boolean onSnapshotCompared(DragSession gestureSession, ViewTarget loginRowFromProfile, ViewTarget profileRowFromAccount);

    public abstract void onViewReleased(View releasedChild, float xvel, float yvel);
    public abstract boolean tryCaptureView(View child, int pointerId);
    /**
     * Both range defaults return 0. A subclass that wants a non-zero range on an axis must
     * override the getter.
     */
    public int getViewHorizontalRange(View child) {
        return 0;
    }
    public int getViewVerticalRange() {
        return 0;
    }
    public abstract int clampVertical(View child, int top);
    public abstract int clampHorizontal(View child, int left);
    public void onViewCaptured(View capturedChild, int activePointerId) {}
    public abstract void onFlingCompleted(ScrollTarget prevState, float velocityY, float velocityX);


    /** True if the cause chain holds a DNS, socket or TLS failure (the request never got an answer). */
    public static boolean isNetworkFailure(Throwable th) {
        // Follows getCause until it returns null. Throwable.getCause returns null when the cause
        // is the throwable itself.
        for (Throwable it = th; it != null; it = it.getCause()) {
            // SocketTimeoutException extends InterruptedIOException, not SocketException, so it
            // needs its own test. ConnectException and other SocketException subclasses are
            // matched by the SocketException test.
            if (it instanceof java.net.UnknownHostException || it instanceof java.net.SocketException
                    || it instanceof java.net.SocketTimeoutException || it instanceof javax.net.ssl.SSLException) {
                return true;
            }
        }
        return false;
    }

    /** True if the cause chain holds a socket or task timeout. */
    public static boolean isTimeout(Throwable th) {
        for (Throwable it = th; it != null; it = it.getCause()) {
            // TimeoutException covers timeouts from java.util.concurrent, such as Future.get with
            // a time limit.
            if (it instanceof java.net.SocketTimeoutException || it instanceof java.util.concurrent.TimeoutException) {
                return true;
            }
        }
        return false;
    }
}
