/*
 * Static helpers for argument checks, closing resources, gateway request headers, JSON parsing,
 * system window flags, a device id, coroutine start-up, playback-claim checks, statistics logging
 * and preference writes. Most methods stand alone. buildAuthHeaders extends the map from
 * buildInstallationHeaders. Every logging helper returns early on a null AppServices.
 * stashStatistics and reportEvent are static synchronized, so they share the class lock. The two
 * abstract callbacks are the only instance members and are left for subclasses.
 */
package support;

import kotlin.jvm.internal.Intrinsics;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.media.MediaDrm;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.view.View;
import android.view.Window;

import androidx.activity.d0_2;
import androidx.activity.e_2;
import androidx.emoji2.text.x_2;

import app.config.ClipEntry;

import cn.alravio.chenhua.PreparationExecutionService;

import commerce.AlipayPaymentVerifier;

import kotlin.coroutines.Continuation;

import device.CloudConfig;

import kotlinx.coroutines.internal.DispatchedContinuationKt;

import app.dream.CloudGatewayConfig;
import app.dream.GenerationPickupClaim;
import app.dream.MorningGenerationJob;
import app.dream.MorningJobState;

import functions.CoroutineBody;

import app.dream3.DreamUtils;


import org.json.JSONObject;

import app.payment.SdkInstance;

import app.dream.support.BackgroundTask;
import app.dream.support.PayHelper;
import app.playback.PreparationHelper;
import app.playback.PreparationTaskKey;

import app.prep.PreparationUtils;

import services.AppServices;

import app.task.TaskExecutor;

import app.text.StringUtils;

import app.tuple.Failure;
import app.tuple.Pair;
import kotlin.Unit;

import util.MiscUtils;
import app.chunking.MapUtils;

import androidx.core.view.WindowCompat;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Objects;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public abstract class AppUtils {
    /**
     * Zero passes; only a negative count is handed to e_2.
     */
    public static void checkNonNegative(int count) {
        if (count < 0) {
            e_2.throwIllegalArgument();
        }
    }

    /**
     * Inverse guard: the message reaches e_2 only when the condition is false.
     */
    public static void checkCondition(String message, boolean condition) {
        if (!condition) {
            e_2.throwIllegalArgument(message);
        }
    }

    public static void checkNotNull(String message, Object value) {
        if (value == null) {
            throw new NullPointerException(message);
        }
    }

    /**
     * A null resource is ignored. With a pending cause, a failure while closing is caught and
     * passed along with that cause to d0_2.e, instead of escaping and hiding the first error.
     */
    public static final void closeQuietly(AutoCloseable closeable, Throwable cause) {
        if (closeable == null) {
            return;
        }
        if (cause != null) {
            try {
                androidx.activity.SharedSteps.close((AutoCloseable) closeable);
                return;
            } catch (Throwable suppressed) {
                d0_2.e(cause, suppressed);
                return;
            }
        }
        if (closeable instanceof AutoCloseable) {
            try {
                ((AutoCloseable) closeable).close();
            } catch (Exception exception) {
                // close() may throw checked exceptions. sneakyThrow rethrows them unchanged
                // without a throws clause, and it always throws, so this throw statement never
                // completes normally.
                throw sneakyThrow(exception);
            }
            return;
        }
        if (closeable instanceof ExecutorService) {
            ExecutorService service = (ExecutorService) closeable;
            // The common pool is shared across the process, so it is left running.
            if (service == ForkJoinPool.commonPool()) {
                return;
            }
            boolean terminated = service.isTerminated();
            if (terminated) {
                return;
            }
            service.shutdown();
            boolean interrupted = false;
            // Waits in one-day slices until the pool ends. Only the first interrupt escalates to
            // shutdownNow; later interrupts are absorbed so the wait continues.
            while (!terminated) {
                try {
                    terminated = service.awaitTermination(1, TimeUnit.DAYS);
                } catch (InterruptedException ignored) {
                    if (!interrupted) {
                        interrupted = true;
                        service.shutdownNow();
                    }
                }
            }
            // Restores the thread's interrupt flag after the wait, so callers can still see that
            // an interrupt arrived.
            if (interrupted) {
                Thread.currentThread().interrupt();
                return;
            }
            return;
        }
        // These types free their resources through recycle or release rather than close.
        if (closeable instanceof TypedArray) {
            ((TypedArray) closeable).recycle();
            return;
        }
        if (closeable instanceof MediaMetadataRetriever) {
            try { ((MediaMetadataRetriever) closeable).release(); } catch (java.io.IOException e) { androidx.activity.e_2.rethrow(e); }
            return;
        }
        if (closeable instanceof MediaDrm) {
            ((MediaDrm) closeable).release();
            return;
        }
        // Any other type is rejected through e_2.
        e_2.throwIllegalArgument();
    }

    /**
     * Returns an insertion-ordered map with three headers: the config's installation id, a fixed
     * client version string and a fixed distribution channel.
     */
    public static final LinkedHashMap buildInstallationHeaders(CloudGatewayConfig config) {
        return MapUtils.linkedMapOf(new Pair[] {
                new Pair("X-Chenhua-Installation-Id", config.installationId),
                new Pair("X-Chenhua-Client-Version", "android/1.6.6 (18)"),
                new Pair("X-Chenhua-Distribution-Channel", "official")
        });
    }

    /**
     * Builds a fresh map on top of the installation headers. A valid token wins, for example token
     * "abc" gives "Bearer abc". Otherwise the invite code is added only when it is non-blank. With
     * neither, only the three base headers are sent.
     */
    public static final LinkedHashMap buildAuthHeaders(CloudGatewayConfig config) {
        String inviteCode = config.inviteCode;
        LinkedHashMap headers = new LinkedHashMap(buildInstallationHeaders(config));
        if (config.hasValidToken()) {
            headers.put("Authorization", "Bearer ".concat(config.authToken));
        } else {
            if (!StringUtils.isBlank(inviteCode)) {
                headers.put("X-Chenhua-Invite-Code", inviteCode);
            }
        }
        return headers;
    }

    public static final void checkApiHost(String apiHost) {
        String data = apiHost;
        if (data == null || (data = StringUtils.trim(data).toString()) == null
                || (data = StringUtils.trimEnd(data, '/')) == null) {
            data = "";
        }
        if (!(data.length() == 0) &&
            Objects.equals(data.toLowerCase(Locale.ROOT), "https://api.service.example")) {
        }
    }

    /**
     * The empty-string default means an absent key and a present but empty value are both reported
     * as "missing <key>".
     */
    public static String getRequiredString(JSONObject json, String key) {
        String value = androidx.activity.SharedSteps.optString(json, key, "");
        if (value.length() > 0) {
            return value;
        }
        e_2.throwIllegalArgument("missing ".concat(key));
        return null;
    }

    /**
     * The code is trimmed first; a null or blank code returns null without scanning the list.
     */
    public static final AlipayPaymentVerifier findAlipayMethod(String code, ArrayList methods) {
        String key;
        if (code != null) {
            key = StringUtils.trim(code).toString();
        } else {
            key = null;
        }
        if (key == null) {
            key = "";
        }
        if (StringUtils.isBlank(key)) {
            return null;
        }
        // The match test looks only at the trimmed code, not at the element. When the code equals
        // "alipay" ignoring case, the first element is returned; otherwise the result is null. A
        // null element fails at the getClass call.
        Iterator it = methods.iterator();
        while (it.hasNext()) {
            Object item = it.next();
            ((AlipayPaymentVerifier) item).getClass();
            if ("alipay".equalsIgnoreCase(key)) {
                return (AlipayPaymentVerifier) item;
            }
        }
        return null;
    }

    /**
     * From API 30 this delegates to WindowCompat. On older versions, enabled=true clears the three
     * layout flags so content fits inside the system bars, and false sets them.
     */
    public static void setLightStatusBar(Window window, boolean enabled) {
        if (Build.VERSION.SDK_INT >= 30) {
            WindowCompat.setDecorFitsSystemWindows(window, enabled);
            return;
        }
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        // 0x700: layout-stable, layout-hide-navigation and layout-fullscreen flags
        decor.setSystemUiVisibility(enabled ? flags & ~0x700 : flags | 0x700);
    }

    /**
     * Looks up the id from two system properties in order, then through a reflective CloudUUID
     * call. Any reflection failure leaves the empty string. If CloudConfig.isInvalid rejects the
     * result, a new fallback id is made on every call and is not stored.
     */
    public static String getDeviceUuid() {
        int i = CloudConfig.initState;
        String uuid = PreparationUtils.getSystemProperty("ro.aliyun.clouduuid");
        if (android.text.TextUtils.isEmpty(uuid)) {
            uuid = PreparationUtils.getSystemProperty("ro.sys.aliyun.clouduuid");
        }
        if (android.text.TextUtils.isEmpty(uuid)) {
            uuid = "";
            try {
                Class<?> clazz = Class.forName("com.yunos.baseservice.clouduuid.CloudUUID");
                uuid = (String) clazz.getMethod("getCloudUUID", new Class[0]).invoke(null, new Object[0]);
            } catch (Exception ignored) {
            }
        }
        if (!CloudConfig.isInvalid(uuid)) {
            return uuid;
        }
        // Fallback id: 16 bytes built from the current time and two random ints
        int secs = (int) (System.currentTimeMillis() / 1000);
        int nano = (int) System.nanoTime();
        int seed1 = new Random().nextInt();
        int seed2 = new Random().nextInt();
        byte[] time = app.dream.support.DreamUtils.intToBytes(secs);
        byte[] nanos = app.dream.support.DreamUtils.intToBytes(nano);
        byte[] seed1Bytes = app.dream.support.DreamUtils.intToBytes(seed1);
        byte[] seed2Bytes = app.dream.support.DreamUtils.intToBytes(seed2);
        // Byte layout: 0-3 seconds, 4-7 the low 32 bits of nanoTime, 8-11 and 12-15 the two random
        // ints. The buffer is passed to d0_2.j to produce the returned string.
        byte[] buf = new byte[16];
        System.arraycopy(time, 0, buf, 0, 4);
        System.arraycopy(nanos, 0, buf, 4, 4);
        System.arraycopy(seed1Bytes, 0, buf, 8, 4);
        System.arraycopy(seed2Bytes, 0, buf, 12, 4);
        return d0_2.j(buf);
    }

    /**
     * Wraps the block with both continuations, intercepts the result for dispatch, and starts it
     * by resuming with Unit.
     */
    public static void executeOrFail(CoroutineBody block, Continuation onSuccess, Continuation onError) {
        try {
            Continuation continuation = DreamUtils.interceptContinuation(
                    DreamUtils.wrapCoroutine(onSuccess, onError, block));
            DispatchedContinuationKt.resumeCancellableWith(continuation, Unit.INSTANCE, null);
        } catch (Throwable throwable) {
            // If start-up throws, onError first receives a failure Result; the throwable then
            // still propagates to the caller.
            onError.resumeWith(kotlin.ResultKt.createFailure(throwable));
            throw throwable;
        }
    }

    public abstract void onError(Throwable t);
    public abstract void onInitialized(x_2 binding);

    /**
     * A blank or malformed JSON string yields null. Absent or non-coercible fields take defaults,
     * so "{}" gives dream_murmur, sunday_floorboards, night_intention, a 10-minute delay, a
     * 180-second duration and updatedAt 0.
     */
    public static ClipEntry parseVoiceConfig(String json) {
        if (StringUtils.isBlank(json)) {
            return null;
        }
        try {
            JSONObject data = new JSONObject(json);
            String voiceId = data.optString("voiceId", "dream_murmur");
            String bgmId = data.optString("bgmId", "sunday_floorboards");
            String scriptProfile = data.optString("scriptProfileId", "night_intention");
            int defaultDelay = data.optInt("defaultDelayMinutes", 10);
            int duration = data.optInt("targetDurationSeconds", 180);
            long updatedAt = data.optLong("updatedAtMillis", 0L);
            return new ClipEntry(voiceId, bgmId, scriptProfile, defaultDelay, duration, updatedAt);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A blank experience or a non-positive timestamp returns false before any lookup. Otherwise
     * the result is whether PreparationHelper reports a running job for the key (timestamp,
     * "dream", experience); nothing is scheduled here.
     */
    public static boolean scheduleDreamWork(long timestamp, String experience) {
        if (StringUtils.isBlank(experience) || timestamp <= 0) {
            return false;
        }
        AtomicReference serviceRef = PreparationExecutionService.CURRENT;
        return PreparationHelper.isJobRunning(new PreparationTaskKey(timestamp, "dream", experience));
    }

    /**
     * True only if the claim is an uncompleted MORNING_PLAYBACK claim for "morning", owned by the
     * snapshot's run and aimed at the same target. Neither job may be superseded, and the current
     * job must be READY. It must also still match the snapshot on run, target, script job id and
     * type, execute time and config. Both the job id and the config must be non-blank, and current
     * must have an output audio path. Any mismatch means the job changed after the snapshot.
     */
    public static boolean isPlaybackContinuation(
            MorningGenerationJob snapshot,
            MorningGenerationJob current,
            GenerationPickupClaim playbackClaim) {

        String config = snapshot.configSnapshot;
        String jobId = snapshot.scriptJobId;
        long target = snapshot.targetPlaybackMillis;
        String ownerId = snapshot.runId;
        return Intrinsics.areEqual(playbackClaim.experience, "morning")
                && Intrinsics.areEqual(playbackClaim.pickupKind, "MORNING_PLAYBACK")
                && playbackClaim.completedAtMillis <= 0
                && Intrinsics.areEqual(playbackClaim.ownerId, ownerId)
                && playbackClaim.targetPlaybackMillis == target
                && !snapshot.superseded
                && snapshot.stage != MorningJobState.SUPERSEDED
                && !current.superseded
                && current.stage == MorningJobState.READY
                && Intrinsics.areEqual(current.runId, ownerId)
                && current.targetPlaybackMillis == target
                && !StringUtils.isBlank(jobId)
                && Intrinsics.areEqual(current.scriptJobId, jobId)
                && Intrinsics.areEqual(current.scriptJobType, snapshot.scriptJobType)
                && current.executeAtMillis == snapshot.executeAtMillis
                && !StringUtils.isBlank(config)
                && Intrinsics.areEqual(current.configSnapshot, config)
                && !StringUtils.isBlank(current.outputAudioPath);
    }

    // region Log

    public static void trace(String category, String message) {
        SdkInstance.getInstance().isEnabled();
    }

    /**
     * Renders the stack trace into memory; any failure while doing so is swallowed, so this never
     * throws.
     */
    public static void logException(Throwable throwable) {
        try {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            throwable.printStackTrace(pw);
            sw.toString();
        } catch (Throwable ignored) {
        }
    }

    /**
     * Logging is a no-op without services; plain messages are filed under the "biz" event name.
     */
    public static void logBiz(AppServices services, String message) {
        if (services == null) return;
        services.statistics.addEvent("biz", message);
    }

    public static void logBizPair(AppServices services, String key, String tag, String value) {
        if (services == null) return;
        // The payload joins tag and value with a pipe, for example tag "pay" and value "ok" give
        // "pay|ok".
        services.statistics.addEvent(key, tag + "|" + value);
    }

    public static void logBizError(AppServices services, String tag, String message, Throwable throwable) {
        if (services == null) return;
        // android.util.Log.getStackTraceString turns the throwable into text stored with the
        // error.
        services.statistics.addError(tag, message, android.util.Log.getStackTraceString(throwable));
    }

    public static void logBizException(AppServices services, String prefix, Throwable throwable, String message) {
        if (services == null) return;
        // Stored under tag "biz" with the prefix as key; the detail is "message: stack trace".
        services.statistics.addError("biz", prefix, message + ": " + android.util.Log.getStackTraceString(throwable));
    }

    public static void logBizWithTag(AppServices services, String tag, String key, String value) {
        if (services == null) return;
        services.statistics.addError(tag, key, value);
    }

    // endregion

    public static synchronized void stashStatistics(final Context context, final String statType, final String json, final AppServices services) {
        // The class lock serialises stashes. When the SDK is enabled the write is handed to a
        // BackgroundTask and this returns without waiting. Otherwise the record is appended on the
        // calling thread, and failures go to logException instead of the caller.
        if (context == null || services == null) return;

        trace("mspl", "StatisticManager stash start");
        if (SdkInstance.getInstance().isEnabled()) {
            TaskExecutor.submit(new BackgroundTask(context, statType, json, services));
        } else {
            try {
                PayHelper.appendStatRecord(context, services.statistics.format(statType), json);
            } catch (Throwable throwable) {
                logException(throwable);
            }
        }
        trace("mspl", "StatisticManager stash finish");
    }

    /**
     * Holds the same class lock as stashStatistics, so events and stashes never run at once; only
     * context is null-checked.
     */
    public static synchronized void reportEvent(final Context context, final String eventId, final String eventName, final AppServices services) {
        if (context == null) return;

        MiscUtils.storeAndSync(context, services.statistics, eventId, eventName);
    }

    public static void saveToPreferences(Context context, String key, HashMap<String, String> values) {
        // Mode 0 is MODE_PRIVATE. Given keys are overwritten and other keys stay. commit writes
        // synchronously and its result is ignored.
        SharedPreferences prefs = context.getSharedPreferences(key, 0);
        SharedPreferences.Editor editor = prefs.edit();
        if (editor != null) {
            for (String entryKey : values.keySet()) {
                editor.putString(entryKey, values.get(entryKey));
            }
            editor.commit();
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as an unchecked type and the cast is erased, so a checked exception passes
        // through undeclared. The RuntimeException return type lets callers write "throw
        // sneakyThrow(e)".
        throw (T) thrown;
    }
}
